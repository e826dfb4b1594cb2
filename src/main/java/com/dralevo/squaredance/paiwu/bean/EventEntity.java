/*
 * Serializable key/value event; serializing it also needs the Object value to be Serializable.
 */
package com.dralevo.squaredance.paiwu.bean;

import java.io.Serializable;

public class EventEntity implements Serializable {

    public EventEntity(String key,Object value){
        this.key=key;
        this.value=value;
    }

    public String key;
    public Object value;

}
