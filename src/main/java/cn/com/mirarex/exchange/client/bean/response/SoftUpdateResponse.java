/*
 * Holds the VersionInfo that Jackson reads from the JSON field "versioninfo" through
 * setVersionInfo, next to the fields inherited from ExchangeResponse.
 */
package cn.com.mirarex.exchange.client.bean.response;

import cn.com.mirarex.exchange.client.bean.VersionInfo;

import org.codehaus.jackson.annotate.JsonProperty;

public class SoftUpdateResponse extends ExchangeResponse
{
    private VersionInfo versionInfo;

    public VersionInfo getVersionInfo()
    {
        return versionInfo;
    }

    @JsonProperty("versioninfo")
    public void setVersionInfo(VersionInfo versionInfo)
    {
        this.versionInfo = versionInfo;
    }
}
