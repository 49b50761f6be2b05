package baselibrary.karision.com.baselibrary.model;

/**
 * A reply {errcode, msg, data}; what is the number the request was sent with.
 */
public class HttpResultNew implements IBaseModel {
    public int what;
    private int errcode;
    private String msg;
    private Object data;

    public HttpResultNew(int what, int errcode, String msg, Object data) {
        this.what = what;
        this.errcode = errcode;
        this.msg = msg;
        this.data = data;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
