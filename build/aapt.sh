#!/usr/bin/env bash
# 用 aapt 编译 src/main/res，资源 id 按 R.java 固定，再核对生成的 R 与 R.java 一致
set -euo pipefail
cd "$(dirname "$0")/.."
R_JAVA=src/main/java/cn/lantavik/bmp/R.java
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf target/res target/gen-r
mkdir -p target/gen-r
cp -r src/main/res target/res
python3 build/pin_ids.py pin "$R_JAVA" target/res
aapt package -f -m -M src/main/AndroidManifest.xml -S target/res -I "$FRAMEWORK" \
    -F target/resources.ap_ -J target/gen-r
python3 build/pin_ids.py check "$R_JAVA" target/gen-r/cn/lantavik/bmp/R.java
