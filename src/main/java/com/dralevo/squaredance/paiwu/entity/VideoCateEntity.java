/*
 * Adds nothing to BaseEntity, so only code and msg are read.
 */
package com.dralevo.squaredance.paiwu.entity;

public class VideoCateEntity extends BaseEntity {

    public VideoCateEntity() {
    }
}
