/*
 * Carries the six weight values as strings, as received, with no parsing or range check; a value
 * never set reads back as null. ApiTest shows Api's getWeightPo filling it from the served
 * weights, and RiddlesPo holds one as its wpo.
 */
package riddles.content;

public class WeightPo {

	private String admob;
	private String youmi;
	private String wooboo;
	private String wiyun;
	private String back1;
	private String back2;

	public String getAdmob() {
		return admob;
	}

	public void setAdmob(String admob) {
		this.admob = admob;
	}

	public String getYoumi() {
		return youmi;
	}

	public void setYoumi(String youmi) {
		this.youmi = youmi;
	}

	public String getWooboo() {
		return wooboo;
	}

	public void setWooboo(String wooboo) {
		this.wooboo = wooboo;
	}

	public String getWiyun() {
		return wiyun;
	}

	public void setWiyun(String wiyun) {
		this.wiyun = wiyun;
	}

	public String getBack1() {
		return back1;
	}

	public void setBack1(String back1) {
		this.back1 = back1;
	}

	public String getBack2() {
		return back2;
	}

	public void setBack2(String back2) {
		this.back2 = back2;
	}

}
