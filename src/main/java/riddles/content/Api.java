/*
 * Fetches JSON from two fixed HTTP endpoints and turns it into RiddlesPo and WeightPo objects.
 * Both getters go through openViewConn, parse the first response line as one JSON object, and
 * return null on any exception, such as a null stream or a missing key.
 */
package riddles.content;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class Api {

	private static final String BASE_URL = "http://www.riddles-app.example/joke/riddlesServlet";
	private static final String WEIGHT_URL = "http://www.riddles-app.example/json/weightServlet?type=riddles";
	
	public RiddlesPo getContentPO() {
		RiddlesPo po = null;
		try {
			
			po = new RiddlesPo();
			
			InputStream is = openViewConn(BASE_URL);
			BufferedReader in = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));

			// Only the first line is parsed, so the server has to send the whole JSON object on a
			// single line.
			String line = in.readLine();
			in.close();
			JSONObject jsonObject = new JSONObject(line);
			String answer = jsonObject.getString("answer");
			String id = jsonObject.getString("id");
			String question = jsonObject.getString("question");
			// The nested wpo object carries the same six weight keys that getWeightPo reads at the
			// top level of its own response.
			JSONObject weightObject = jsonObject.getJSONObject("wpo");
			WeightPo wpo = new WeightPo();
			wpo.setAdmob(weightObject.getString("admob"));
			wpo.setBack1(weightObject.getString("back1"));
			wpo.setBack2(weightObject.getString("back2"));
			wpo.setWiyun(weightObject.getString("wiyun"));
			wpo.setWooboo(weightObject.getString("wooboo"));
			wpo.setYoumi(weightObject.getString("youmi"));
			po.setAnswer(answer);
			po.setId(id);
			po.setQuestion(question);
			po.setWpo(wpo);

		} catch (Exception e) {

			e.printStackTrace();
			// Drops the partly filled object so callers see either null or a fully set one.
			po = null;
		}
		return po;
	}

	public WeightPo getWeightPo() {
		WeightPo po = null;
		try {

			po = new WeightPo();
			InputStream is = openViewConn(WEIGHT_URL);
			BufferedReader in = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));

			String line = in.readLine();
			in.close();
			JSONObject jsonObject = new JSONObject(line);
			String admob = jsonObject.getString("admob");
			String youmi = jsonObject.getString("youmi");
			String wooboo = jsonObject.getString("wooboo");
			String wiyun = jsonObject.getString("wiyun");
			String back1 = jsonObject.getString("back1");
			String back2 = jsonObject.getString("back2");
			po.setAdmob(admob);
			po.setYoumi(youmi);
			po.setWooboo(wooboo);
			po.setWiyun(wiyun);
			po.setBack1(back1);
			po.setBack2(back2);

		} catch (Exception e) {

			e.printStackTrace();
			po = null;
		}
		return po;
	}

	/**
	 * On failure the error is printed and null is returned; the getters then fail inside their own
	 * try and return null too.
	 */
	public InputStream openViewConn(String path) {
		URL realUrl;
		InputStream is = null;

		try {
			realUrl = new URL(path);
			URLConnection conn = realUrl.openConnection();

			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");

			// Asking an HTTP connection for its output stream switches it to POST; the writer is
			// flushed and closed at once, so the request carries an empty body.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			PrintWriter out = new PrintWriter(new OutputStreamWriter(conn
					.getOutputStream(), "utf-8"));
			out.flush();
			out.close();
			// ////页面内容
			is = conn.getInputStream();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

}
