package cn.com.mirarex.exchange.client.bean.response;

/**
 * 公告接口的响应，只读取状态码
 */
public class NotificationResponse extends ExchangeResponse
{
}
