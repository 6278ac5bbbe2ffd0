package riddles.content;

import java.util.Random;

public class AdChoose {
	/**
	 * Scales each of the four weights by a random 0 to 99 factor. The larger of slots 0 and 1 then
	 * meets the larger of slots 2 and 3. Every tie goes to the later one.
	 */
	public static String choose(long []weight){
		long[] senArr = new long[4];
		String result = "";
		String result2 = "";
		long nTmp1 = 0;
		long nTmp2 = 0;
		Random rand = new Random();
		senArr[0] = weight[0]*rand.nextInt(100);
		senArr[1] = weight[1]*rand.nextInt(100);
		senArr[2] = weight[2]*rand.nextInt(100);
		senArr[3] = weight[3]*rand.nextInt(100);
		for(int i = 0; i < 4; i++){
			System.out.println(senArr[i]);
		}
		if (senArr[0] > senArr[1]) {
			nTmp1 = senArr[0];
			result = "admob";
		}else{
			nTmp1 = senArr[1];
			result = "youmi";
		}
		if (senArr[2] > senArr[3]) {
			nTmp2 = senArr[2];
			result2 = "wooboo";
		}else{
			nTmp2 = senArr[3];
			result2 = "admob";
		}
		if (nTmp1 <= nTmp2) {
			result = result2;
		}
		return result;
	}

}
