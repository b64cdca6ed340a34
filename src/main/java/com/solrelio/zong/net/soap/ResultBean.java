/*
 * Gson target for a SOAP reply: a success flag, a message and a nested JSON string.
 */
package com.solrelio.zong.net.soap;

public class ResultBean {

    public boolean Result;
    public String Message;
    public ParamsBean Params;

    public static class ParamsBean {
        public String __jsonModel;
    }
}
