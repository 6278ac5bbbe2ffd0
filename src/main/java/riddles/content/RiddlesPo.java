/*
 * Holds one riddle as served: id, question and answer as plain strings, plus the WeightPo of ad
 * weights sent with it, stored as given with no checks or parsing.
 */
package riddles.content;

public class RiddlesPo {

	private String id;
	private String question;
	private String answer;
	private WeightPo wpo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public WeightPo getWpo() {
		return wpo;
	}

	public void setWpo(WeightPo wpo) {
		this.wpo = wpo;
	}

}
