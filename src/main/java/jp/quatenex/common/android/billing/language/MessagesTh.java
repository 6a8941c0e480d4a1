/*
 * Supplies the Thai user-facing texts for the Messages interface, each getter returning a fixed
 * string. Most numbered error getters do not hold their own text but delegate to one of a few
 * shared messages (try again, network, purchase failed, purchase canceled, check order list).
 * Editing a shared message therefore changes every code that delegates to it. Multi-line texts
 * separate their lines with \r\n.
 */
package jp.quatenex.common.android.billing.language;

public class MessagesTh implements Messages {
	public String getPurchaseSuccess() {
		return "การชำระเงินสำเร็จ";
	}
	
	/**
	 * Shared by getError191 and getError291, so both network-class codes show the same text.
	 */
	public String getErrorNetwork(){
		return "มีปัญหาด้านเครือข่าย\r\nกรุณาตรวจสอบการเชื่อมต่อกับเครือข่ายเพื่อทดลองใหม่อีกครั้ง";
	}
	
	/**
	 * Shared by getError101, getError122, getError199, getError201 and getError299; a change here
	 * reaches all five codes.
	 */
	public String getErrorTryAgain(){
		return "ระบบขัดข้อง \r\nอีกสักครู่กรุณาลองใหม่อีกครั้ง";
	}
	
	public String getError101(){
		return getErrorTryAgain();
	}
	
	public String getError102(){
		return "สามารถสั่งซื้อได้เพียงครั้งละ 1 รายการเท่านั้น";
	}
	
	public String getError122(){
		return getErrorTryAgain();
	}
	
	public String getError121(){
		return "เกิดข้อผิดพลาด โปรดลองใหม่อีกครั้งในภายหลัง";
	}
	
	public String getError191(){
		return getErrorNetwork();
	}
	
	public String getError199(){
		return getErrorTryAgain();
	}
	 
	public String getError201(){
		return getErrorTryAgain();
	}
	
	public String getError202(){
		return "";
	}
	
	public String getError291(){
		return getErrorNetwork();
	}
	
	public String getError292(){
		return "เซิร์ฟเวอร์ขัดข้อง\r\nอีกสักครู่กรุณาลองใหม่อีกครั้ง";
	}
	
	public String getError293(){
		return "กรุณาล็อกอินเพื่อดำเนินการต่อ";
	}
	
	public String getError299(){
		return getErrorTryAgain();
	}
	
	public String getError301(){
		return getPurchaseFailed();
	}
	
	public String getError302(){
		return getPurchaseCanceled();
	}
	
	public String getError399(){
		return getCheckOrderList();
	}
	
	public String getError401(){
		return getCheckOrderList();
	}
	
	public String getError402(){
		return "";
	}
	
	
	public String getError442() {
		return getPurchaseFailed();
	}
	
	public String getError443() {
		return getPurchaseCanceled();
	}
	
	/**
	 * Unlike getError492, getError493 and getError499, which reuse getCheckOrderList, code 491 has
	 * its own text.
	 */
	public String getError491() {
		return "กรุณาตรวจสอบการเชื่อมต่อกับเครือข่าย\r\nหากพบรายการที่ผิดปกติ กรุณาติดต่อแจ้งได้ที่หน้า 'ความช่วยเหลือ'";
	}

	public String getError492() {
		return getCheckOrderList();
	}

	public String getError493() {
		return getCheckOrderList();
	}

	public String getError499() {
		return getCheckOrderList();
	}

	public String getError599() {
		return "";
	}
	
	public String getSubscriptionNotExist(){
		return "คุณยังไม่ได้เป็นสมาชิก";
	}
	
	public String getSubscriptionValidationFail(){
		return "การตรวจสอบสถานะล้มเหลว กรุณาลองใหม่ภายหลัง";
	}

	/**
	 * Returned for codes 399, 401, 492, 493 and 499. The concatenated literals form one
	 * compile-time constant, split into four lines by \r\n.
	 */
	public String getCheckOrderList() {
		return "ไม่สามารถชำระเงินได้\r\n" +
				"กรุณาตรวจสอบประวัติการชำระเงินของคุณ\r\n" +
				"หากพบสิ่งผิดปกติ\r\n" +
				"กรุณาติดต่อที่หน้า 'ความช่วยเหลือ'";
	}

	/**
	 * Reused by getError301 and getError442.
	 */
	public String getPurchaseFailed() {
		return "ขออภัย ระบบไม่สามารถทำการชำระเงินได้\r\nกรุณาลองใหม่อีกครั้ง";
	}

	/**
	 * Reused by getError302 and getError443.
	 */
	public String getPurchaseCanceled() {
		return "ยกเลิกการชำระเงิน";
	}
	
	public String getRestoreProgress() {
		return "กำลังกู้ประวัติการซื้อ...";
	}

	public String getRestoreSuccess() {
		return "กู้ประวัติการซื้อสำเร็จ";
	}

	public String getRestoreFail() {
		return "ขออภัย การกู้ประวัติการซื้อไม่สำเร็จ กรุณาลองใหม่ภายหลัง";
	}
	
	public String getPurchasing() {
		return "กำลังจัดซื้อ...";
	}
}
