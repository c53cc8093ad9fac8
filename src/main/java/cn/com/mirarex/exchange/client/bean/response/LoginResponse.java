/*
 * Holds the Account that Jackson binds from the JSON field "uinfo", because setAccount is mapped
 * to that name rather than to its own property name.
 */
package cn.com.mirarex.exchange.client.bean.response;

import cn.com.mirarex.exchange.client.bean.Account;

import org.codehaus.jackson.annotate.JsonProperty;

public class LoginResponse extends ExchangeResponse
{
    private Account account;

    public Account getAccount()
    {
        return account;
    }

    @JsonProperty("uinfo")
    public void setAccount(Account account)
    {
        this.account = account;
    }
}
