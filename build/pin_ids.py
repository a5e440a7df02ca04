#!/usr/bin/env python3
"""资源 id 固定与核对。

pin <R.java> <res>      在 <res>/values 下写 public.xml（R.java 里已定义的资源都按原 id 固定）和 ids.xml
check <R.java> <gen>    aapt 生成的 R.java 与原 R.java 逐项比较，不一致时退出码 1
"""
import os
import re
import sys

ENTRY = re.compile(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);')
CLASS = re.compile(r'public static final class (\w+)')
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array',
              'plurals': 'plurals', 'attr': 'attr', 'bool': 'bool', 'integer': 'integer'}


def read_r(path):
    table, kind = {}, None
    for line in open(path, encoding='utf-8'):
        m = CLASS.search(line)
        if m:
            kind = m.group(1)
            continue
        m = ENTRY.search(line)
        if m and kind:
            table[(kind, m.group(1))] = int(m.group(2), 0)
    return table


def defined(res):
    found = set()
    for folder in os.listdir(res):
        kind = folder.split('-')[0]
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            if kind != 'values':
                found.add((kind, name.split('.')[0]))
                continue
            if name in ('public.xml', 'ids.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            for tag, name_ in re.findall(r'<([\w-]+)\s+name="([\w.]+)"', text):
                if tag in VALUE_TAGS:
                    found.add((VALUE_TAGS[tag], name_.replace('.', '_')))
            for name_ in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
                found.add(name_)
    return found


def pin(rjava, res):
    table = read_r(rjava)
    have = defined(res)
    values = os.path.join(res, 'values')
    os.makedirs(values, exist_ok=True)
    ids = sorted((v, n) for (k, n), v in table.items() if k == 'id')
    with open(os.path.join(values, 'ids.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for _, n in ids:
            out.write('    <item type="id" name="%s"/>\n' % n)
        out.write('</resources>\n')
    have |= {('id', n) for _, n in ids}
    with open(os.path.join(values, 'public.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (kind, name), value in sorted(table.items(), key=lambda e: e[1]):
            if kind == 'styleable' or (kind, name) not in have:
                continue
            if kind == 'style':
                # 样式名里的点在 R 里写成下划线，找回原名
                name = style_name(res, name)
            out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, value))
        out.write('</resources>\n')


def style_name(res, flat):
    for name in os.listdir(os.path.join(res, 'values')):
        text = open(os.path.join(res, 'values', name), encoding='utf-8').read()
        for s in re.findall(r'<style\s+name="([\w.]+)"', text):
            if s.replace('.', '_') == flat:
                return s
    return flat


def check(rjava, gen):
    want, got = read_r(rjava), read_r(gen)
    bad = []
    for key, value in sorted(got.items()):
        if key not in want:
            bad.append('%s.%s 不在 R.java 里' % key)
        elif want[key] != value:
            bad.append('%s.%s = 0x%x，R.java 为 0x%x' % (key[0], key[1], value, want[key]))
    for line in bad:
        print('资源 id 不一致: ' + line)
    return 1 if bad else 0


if __name__ == '__main__':
    if sys.argv[1] == 'pin':
        pin(sys.argv[2], sys.argv[3])
    else:
        sys.exit(check(sys.argv[2], sys.argv[3]))
