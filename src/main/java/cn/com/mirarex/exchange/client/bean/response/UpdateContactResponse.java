package cn.com.mirarex.exchange.client.bean.response;

import cn.com.mirarex.exchange.client.bean.Contact;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Jackson reads the new or changed contact-department records from the JSON key "userinfos".
 */
public class UpdateContactResponse extends ExchangeResponse
{
    /**
     * Null, not empty, when the answer has no "userinfos" key, so check it before iterating.
     */
    private List<Contact> contacts;

    public List<Contact> getContacts()
    {
        return contacts;
    }

    @JsonProperty("userinfos")
    public void setContacts(List<Contact> contacts)
    {
        this.contacts = contacts;
    }
}
