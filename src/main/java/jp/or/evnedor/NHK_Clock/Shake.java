/*
 * Detects a shake in two stages per axis, keeping all state in static arrays shared by every
 * caller. Each check multiplies the stored sample by the new one. A product below that stage's
 * negative threshold marks the axis passed; otherwise the new sample is stored. The flags stay set
 * until clear() runs.
 */
package jp.or.evnedor.NHK_Clock;

public class Shake {
	
	/**
	 * Default Threshold
	 */
	private final static float THRESHOLD_FIRST = -246.19621F;
	private final static float THRESHOLD_END = -188.49394F;

	
	public static float[] first = {0,0,0}; 
	public static float[] end = {0,0,0};
	public static boolean[] firstOK = new boolean[3]; 
	public static boolean[] endOK = new boolean[3];
	
	private static final int SIZE = 3;

		
	private Shake(){
		super();
	}
	
	public static void checkFirstAndSetTrue(float[] set){
		
		for(int i = 0; i < SIZE; i++){
			// A stored zero gives a product of 0, so the first call only stores. For example, a
			// stored 20 followed by -15 gives -300, which is below -246.19621 and passes the axis.
			if(first[i] * set[i] < THRESHOLD_FIRST){ //必要な加速度がかかっているか
				
				//第一段階クリア
				firstOK[i] = true;
			}
			else
				first[i] = set[i]; //firstに第一段階の加速度を書き込み
			
		}
	}
	
	//return true => Shake
	public static boolean isFirstCheckOk(){
		
		for(int i = 0; i < SIZE; i++){		
			if(firstOK[i])
				return true;
		}
		return false;
	}
	
	public static void checkEndAndSetTrue(float[] set){
		
		for(int i = 0; i < SIZE; i++){
			if(end[i] * set[i] < THRESHOLD_END){ //必要な加速度がかかっているか
				
				//第二段階クリア
				endOK[i] = true;
			}
			else
				end[i] = set[i]; //endに第二段階の加速度を書き込み
		}
		
	}
	
	//return true => Shake
	public static boolean isEndCheckOk(){
		
		for(int i = 0; i < SIZE; i++){
			
			if(endOK[i])
				return true;
		}
		return false;
	}
	
	public static void clear(){
		
		for(int i = 0; i < SIZE; i++){
			
			first[i] = 0;
			firstOK[i] = false;
			end[i] = 0;
			endOK[i] = false;
		}
	}
}
