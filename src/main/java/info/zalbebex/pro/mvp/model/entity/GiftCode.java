package info.zalbebex.pro.mvp.model.entity;

/**
 * Member gift codes: one for the AI feature, one for parsing.
 */
public class GiftCode {
    private String ai_code;
    private String parse_code;

    public String getAi_code() {
        return ai_code;
    }

    public String getParse_code() {
        return parse_code;
    }
}
