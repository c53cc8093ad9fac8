/*
 * Plain holder that pairs a collector's ID with that person's department ID. Both stay null until
 * set, and equality is the default identity comparison.
 */
package cn.com.mirarex.exchange.client.bean;

public class Collection {
	//收藏人ID
	private String collectionId;
	//收藏人部门ID
	private String position;
	
	public String getCollectionId() {
		return collectionId;
	}
	
	public String getPosition() {
		return position;
	}
	
	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}
	
	public void setPosition(String position) {
		this.position = position;
	}
}
