/*
 * Chains several MessageResource instances into one. Each getMessage overload asks the resources
 * in list order and returns the first non-empty message, or null when none of them has one. The
 * list is the only state, and it can be replaced or read through the accessors.
 */
package com.lantavik.common.message;

import com.lantavik.common.collection.Lists;
import com.lantavik.common.lang.Strings;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * 处理多个消息
 */
public class ComboMessageResource implements MessageResource {

    /**
     * List order is priority: an earlier resource shadows later ones for the same key.
     */
    private List<MessageResource> resources = Lists.newList();

    @Override
    public String getMessage(String key){
        String message;
        for(MessageResource resource:resources){
            message = resource.getMessage(key);
            if(Strings.isNotEmpty(message)){
                return message;
            }
        }
        return null;
    }

    @Override
    public String getMessage(String key,Object[] arg){
        String message;
        for(MessageResource resource:resources){
            message = resource.getMessage(key,arg);
            if(Strings.isNotEmpty(message)){
                return message;
            }
        }
        return null;
    }

    @Override
    public String getMessage(String key,Locale locale){
        String message;
        for(MessageResource resource:resources){
            message = resource.getMessage(key,locale);
            // Same first-non-empty rule as the other overloads; the commons-lang3 isNotEmpty
            // counts both null and "" as empty.
            if(StringUtils.isNotEmpty(message)){
                return message;
            }
        }
        return null;
    }

    @Override
    public String getMessage(String key,Locale locale,Object[] arg){
        String message;
        for(MessageResource resource:resources){
            message = resource.getMessage(key,locale,arg);
            if(Strings.isNotEmpty(message)){
                return message;
            }
        }
        return null;
    }

    /**
     * The given list is stored as is, not copied. It must not be null, because every getMessage
     * loops over it directly.
     */
    public void setResources(List<MessageResource> resources) {
        this.resources = resources;
    }

    /**
     * Returns the live list, so adding to it changes the lookup chain.
     */
    public List<MessageResource> getResources() {
        return resources;
    }
}
