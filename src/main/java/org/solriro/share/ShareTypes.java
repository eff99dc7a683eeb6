/*
 * Numbers each share target from UNKNOWN 0 to WECIRCLE 6; getValue supplies the type field of
 * share results.
 */
package org.solriro.share;

public final class ShareTypes {
	
	public enum ShareType {
		
		UNKNOWN(0),
		LINK(1),
		QRCODE(2),
		QQ(3),
		QQZONE(4),
		WECHAT(5),
		WECIRCLE(6);
		
		private int value;
		
		private ShareType(int value) {
			this.value = value;
		}
		
		public final int getValue() {
			return this.value;
		}
		
	}
	
}
