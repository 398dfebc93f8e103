/*
 * Reply to the Alipay order request, whose data is a single string.
 */
package com.mitano.bida.cliu.wallpaperstore.entity;

public class PayURLEntity extends BaseEntity<String> {
}
