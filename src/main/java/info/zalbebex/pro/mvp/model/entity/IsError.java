package info.zalbebex.pro.mvp.model.entity;

/**
 * Notice the server may show at start: isError turns it on; content and the three button texts
 * fill the dialog.
 */
public class IsError {
    private boolean isError;
    private String content;
    private String btn1;
    private String btn2;
    private String btn3;
    private String wxPublicName;
    private String wxCode;
    private String prompt1;
    private String prompt2;
    private String address;

    public boolean isError() {
        return isError;
    }

    public String getContent() {
        return content;
    }

    public String getBtn1() {
        return btn1;
    }

    public String getBtn2() {
        return btn2;
    }

    public String getBtn3() {
        return btn3;
    }

    public String getWxPublicName() {
        return wxPublicName;
    }

    public String getWxCode() {
        return wxCode;
    }

    public String getPrompt1() {
        return prompt1;
    }

    public String getPrompt2() {
        return prompt2;
    }

    public String getAddress() {
        return address;
    }
}
