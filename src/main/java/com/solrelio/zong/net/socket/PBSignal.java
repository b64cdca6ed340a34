/*
 * Carries a signalling message as JSON: the object is serialized by GsonUtil and turned into bytes
 * by BitConverter, and create reverses both steps. Requests and client-to-client messages get a
 * fresh random Key. createResponse copies the request's Key and SignalName, so the reply can be
 * matched to the SocketCallback waiting for that key. A single model object travels as a JSON
 * string under the JSON_MODEL entry of Params.
 */
package com.solrelio.zong.net.socket;

import com.qiao.util.GsonUtil;
import com.solrelio.zong.codec.BitConverter;

import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

public class PBSignal implements PBody {

    /*
    * 
    * 只用于客户端与客户端之间的消息传递
    * */
    public static final byte MESSAGE = 3;
    /**
     * 客户端与服务器之间的请求
     */
    public static final byte REQUEST = 1;

    /**
     * 服务器给客户端的回复
     */
    public static final byte RESPONSE = 2;

    /**
     * Params key under which a model object is stored as a JSON string.
     */
    public static final String JSON_MODEL = "__jsonModel";
    public String Key;
    public byte SignalType;
    public String SignalName;
    public boolean Result;
    public String Message;
    /**
     * Seconds, the same default as SocketCallback.timeout.
     */
    public int Timeout = 30;
    public HashMap<String, String> Params = new HashMap<>();

    public PBSignal() {
    }

    /**
     * 生成请求的信号
     *
     * @param signalName 信号名称
     * @param model      信号参数
     * @return 信号
     */
    public static PBSignal createRequest(String signalName, Object model) {
        PBSignal pbSignal = new PBSignal();
        pbSignal.SignalType = PBSignal.REQUEST;
        pbSignal.SignalName = signalName;
        pbSignal.Key = getRandomKey();
        if (model != null) {
            pbSignal.Params.put(PBSignal.JSON_MODEL, GsonUtil.toJson(model));
        }
        return pbSignal;
    }

    /**
     * Same as createRequest but marked MESSAGE.
     */
    public static PBSignal createMassage(String signalName, Object model) {
        PBSignal pbSignal = new PBSignal();
        pbSignal.SignalType = PBSignal.MESSAGE;
        pbSignal.SignalName = signalName;
        pbSignal.Key = getRandomKey();
        if (model != null) {
            pbSignal.Params.put(PBSignal.JSON_MODEL, GsonUtil.toJson(model));
        }
        return pbSignal;
    }

    /**
     * 生成响应的信号
     *
     * @param request 请求的信号
     * @param result  结果
     * @param message 消息
     * @param params  数据
     * @return 信号
     */
    public static PBSignal createResponse(PBSignal request, boolean result, String message, Object params) {
        PBSignal pbSignal = new PBSignal();
        pbSignal.SignalType = PBSignal.RESPONSE;
        pbSignal.SignalName = request.SignalName;
        pbSignal.Key = request.Key;
        pbSignal.Result = result;
        pbSignal.Message = message;
        // Params starts empty for a new instance, so a null params argument leaves the response
        // with no entries.
        pbSignal.Params.clear();
        if (params != null) {
            pbSignal.Params.put(PBSignal.JSON_MODEL, GsonUtil.toJson(params));
        }
        return pbSignal;
    }

    /**
     * Leaves SignalType at 0 and Key null, so it carries only the failure flag and text.
     */
    static PBSignal createFailure(String message) {
        PBSignal pbSignal = new PBSignal();
        pbSignal.Result = false;
        pbSignal.Message = message;
        return pbSignal;
    }

    public static String getRandomKey() {
        Random random = new Random();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        // nameUUIDFromBytes hashes the 16 random bytes with MD5 into a version 3 UUID, which is
        // returned in its 36-character text form.
        UUID uuid = UUID.nameUUIDFromBytes(bytes);
        return uuid.toString();
    }

    @Override
    public byte[] getBytes() {
        String string = GsonUtil.toJson(this);
        return BitConverter.getBytes(string);
    }

    @Override
    public void setBytes(byte[] value) {
        String string = BitConverter.toString(value);
        PBSignal pbSignal = GsonUtil.fromJson(string, this.getClass());
        Result = pbSignal.Result;
    }

    /**
     * Used by Packet.setBytes to decode a SIGNAL body.
     */
    public static PBSignal create(byte[] buffer) {
        String string = BitConverter.toString(buffer);
        return GsonUtil.fromJson(string, PBSignal.class);
    }

    @Override
    public String toString() {
        return "PBSignal{" +
                "Key='" + Key + '\'' +
                ", SignalType=" + SignalType +
                ", SignalName='" + SignalName + '\'' +
                ", Result=" + Result +
                ", Message='" + Message + '\'' +
                ", Timeout=" + Timeout +
                ", Params=" + Params +
                '}';
    }
}
