package cn.com.mirarex.exchange.client.bean.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Base of every server answer: the status code under "code"; fields a response class does not
 * map are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeResponse
{
    /**
     * Kept as text. It is null when the answer has no "code" key.
     */
    private String code;

    public String getCode()
    {
        return code;
    }

    @JsonProperty("code")
    public void setCode(String code)
    {
        this.code = code;
    }
}
