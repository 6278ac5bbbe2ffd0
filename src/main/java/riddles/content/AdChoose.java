/*
 * Picks an ad provider name by multiplying four weights by random factors from 0 to 99, comparing
 * the products in two pairs and then the two pair winners, and returning the winning label.
 */
package riddles.content;

import java.util.Random;

public class AdChoose {
	public static String choose(long []weight){
		long[] scaled = new long[4];
		String result = "";
		String result2 = "";
		long max1 = 0;
		long max2 = 0;
		Random rand = new Random();
		scaled[0] = weight[0]*rand.nextInt(100);
		scaled[1] = weight[1]*rand.nextInt(100);
		scaled[2] = weight[2]*rand.nextInt(100);
		scaled[3] = weight[3]*rand.nextInt(100);
		for(int i = 0; i < 4; i++){
			System.out.println(scaled[i]);
		}
		if (scaled[0] > scaled[1]) {
			max1 = scaled[0];
			result = "admob";
		}else{
			max1 = scaled[1];
			result = "youmi";
		}
		if (scaled[2] > scaled[3]) {
			max2 = scaled[2];
			result2 = "wooboo";
		}else{
			max2 = scaled[3];
			result2 = "admob";
		}
		if (max1 <= max2) {
			result = result2;
		}
		return result;
	}

}
