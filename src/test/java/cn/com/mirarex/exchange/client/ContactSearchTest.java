/*
 * Saves three contacts through ContactDao and checks its two searches: by pinyin initials of the
 * name and by a fragment of a phone number. The contact helper builds each contact with one phone,
 * and names reduces a result to names so that whole lists can be compared in order.
 */
package cn.com.mirarex.exchange.client;

import static org.junit.Assert.assertEquals;

import cn.com.mirarex.exchange.client.bean.Contact;
import cn.com.mirarex.exchange.client.bean.ContactPhone;
import cn.com.mirarex.exchange.client.bean.SearchContact;
import cn.com.mirarex.exchange.client.context.ApplicationContext;
import cn.com.mirarex.exchange.client.database.dao.ContactDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The search rule: contacts saved with ContactDao.save are found by pinyin initials and by a phone fragment. */
public class ContactSearchTest extends AppTestSupport {

	/**
	 * Every contact gets department "9" and a single phone whose id is the contact id plus "1", so
	 * contact "1" gets phone "11".
	 */
	private static Contact contact(String id, String name, String mobile, String type) {
		Contact contact = new Contact();
		contact.setId(id);
		contact.setName(name);
		contact.setDepartmentId("9");
		ContactPhone phone = new ContactPhone();
		phone.setId(id + "1");
		phone.setPhoneNumber(mobile);
		phone.setType(type);
		contact.setPhones(Arrays.asList(phone));
		return contact;
	}

	private static List<String> names(List<SearchContact> found) {
		List<String> names = new ArrayList<String>();
		for (SearchContact contact : found) {
			names.add(contact.getName());
		}
		return names;
	}

	@Test
	public void findsByPinyinInitialsAndByPhoneFragmentOfCallableTypes() {
		ContactDao dao = new ContactDao(ApplicationContext.getInstance().getDbHelper());
		// Contact 2's only phone entry is an e-mail of type "6". The last assertion expects
		// getContactByPhone to leave it out even though its text contains "example".
		dao.save(Arrays.asList(contact("1", "张三丰", "13912345678", "0"), contact("2", "赵四", "zhaosi@example.com", "6"),
				contact("3", "郑三", "031112345", "1")));
		assertEquals(Arrays.asList("张三丰"), names(dao.getContactListBySearchIndex("zsf")));
		// Initials match as a prefix: "zsf" finds only the three-character name, while "zs" also
		// takes in both two-character names, whose initials are exactly zs.
		assertEquals(Arrays.asList("张三丰", "赵四", "郑三"), names(dao.getContactListBySearchIndex("zs")));
		assertEquals(Arrays.asList("张三丰", "郑三"), names(dao.getContactByPhone("12345")));
		assertEquals(Arrays.asList(), names(dao.getContactByPhone("example")));
	}
}
