/*
 * Minimal server reply holding a numeric result code and message text.
 */
package com.prireria.hydrogenbus.bean;

import java.io.Serializable;

public class BaseRet implements Serializable {
    public String msg;
    public int ret;
}
