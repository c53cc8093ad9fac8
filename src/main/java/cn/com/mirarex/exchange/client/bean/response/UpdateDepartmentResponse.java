package cn.com.mirarex.exchange.client.bean.response;

import cn.com.mirarex.exchange.client.bean.Department;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Jackson reads the new or changed departments from the JSON key "depinfos".
 */
public class UpdateDepartmentResponse extends ExchangeResponse
{
    /**
     * Null, not empty, when the answer has no "depinfos" key, so check it before iterating.
     */
    private List<Department> departments;

    public List<Department> getDepartments()
    {
        return departments;
    }

    @JsonProperty("depinfos")
    public void setDepartments(List<Department> departments)
    {
        this.departments = departments;
    }
}
