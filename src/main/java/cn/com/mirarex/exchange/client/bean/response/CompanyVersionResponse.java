/*
 * Holds the list of department versions that Jackson reads from the JSON field "deps" through
 * setdeps, next to the fields inherited from ExchangeResponse.
 */
package cn.com.mirarex.exchange.client.bean.response;

import cn.com.mirarex.exchange.client.bean.DeptVersion;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class CompanyVersionResponse extends ExchangeResponse
{
    private List<DeptVersion> deps;

    public List<DeptVersion> getdeps()
    {
        return deps;
    }

    @JsonProperty("deps")
    public void setdeps(List<DeptVersion> deps)
    {
        this.deps = deps;
    }
}
