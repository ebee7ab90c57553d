package jp.or.evnedor.NHK_Clock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;

/** 時計のView部分 */
public class ClockView extends View {
	/* This is a log tag string to display in logcat */
	private static final String TAG = "ClockView";
	/* This is a msg id for handling a tick message */
	private static final int INVALIDATE = 1;
	/** 文字盤の種類: ブルー */
	public static final int BLUE = 0;
	/** 文字盤の種類: ウッド */
	public static final int WOOD = 1;
	/** --- the variables to draw a face --- */
	private Paint toolPaint = new Paint();
	private Bitmap imgClockFace;
	private Bitmap imgHourHand;
	private Bitmap imgMinuteHand;
	private Bitmap imgSecondHand;
	private Bitmap imgCenterEye;
	private boolean useAlarm;
	private MediaPlayer timeTone = null;
	float widthView;
	float heightView;
	Matrix mtxFace = new Matrix();
	Matrix mtxHHand = new Matrix();
	Matrix mtxMHand = new Matrix();
	Matrix mtxSHand = new Matrix();
	Matrix mtxEye = new Matrix();
	/**
	 * True while the tick chain should keep rescheduling; once false, the handler drops its
	 * message.
	 */
	private boolean isOnTimer = false;

	//時計の秒ずれ補正用の変数
	//初期値は0にし
	//1時間ごとの秒ずれ状態を確認して
	//ベストな補正値を入力する
	private long beforeMillis = 0;

	/**
	 * 0 for BLUE, 1 for WOOD, kept in step with imgClockFace by changeFaceToBlue and
	 * changeFaceToWood.
	 */
	private int mFace = BLUE;

	/** コンストラクタ */
	public ClockView(Context context, Bitmap blueBitmap, Bitmap woodBitmap) {
		super(context);
		initialize(context, blueBitmap, woodBitmap);
	}

	private void initialize(Context context, Bitmap blueBitmap, Bitmap woodBitmap) {
		Resources res = context.getResources();
		/* Initialize the bitmaps for the clock */
		imgClockBlueFace = blueBitmap;
		imgClockWoodFace = woodBitmap;
		// The blue face shows first, which matches the initial mFace of BLUE.
		imgClockFace = imgClockBlueFace;

		imgHourHand = BitmapFactory.decodeResource(res, R.drawable.h_00);
		imgMinuteHand = BitmapFactory.decodeResource(res, R.drawable.m_00);
		imgSecondHand = BitmapFactory.decodeResource(res, R.drawable.s_00);
		imgCenterEye = BitmapFactory.decodeResource(res, R.drawable.center);
	}

	public void startTick() {
		// Guard so that repeated calls do not queue a second message chain.
		if (!isOnTimer) {
			Message msg = updateClockHandler.obtainMessage(INVALIDATE);
			// This time is on the uptime clock, so 100 ms is already past and the first tick runs
			// at once.
			updateClockHandler.sendMessageAtTime(msg, 100);
		}
		isOnTimer = true;
	}

	public void stopTick() {
		// The pending message is removed, so a startTick() before it was due starts the only chain.
		isOnTimer = false;
		updateClockHandler.removeMessages(INVALIDATE);
	}

	/** ViewのSizeを変更するコールバック */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		float scale;
		float degreeOfReduction = 0.98f;// 縮小率

		widthView = w;
		heightView = h;
		// The face bitmap must be set here; after removeFaceBitmap or clear this call fails.
		float fwFace = imgClockFace.getWidth();
		float fhFace = imgClockFace.getHeight();
		float fwHHand = imgHourHand.getWidth();
		float fhHHand = imgHourHand.getHeight();
		float fwMHand = imgMinuteHand.getWidth();
		float fhMHand = imgMinuteHand.getHeight();
		float fwSHand = imgSecondHand.getWidth();
		float fhSHand = imgSecondHand.getHeight();
		float fwEye = imgCenterEye.getWidth();
		float fhEye = imgCenterEye.getHeight();

		// Scale follows the width only, and the height only sets the center. Every part shares
		// this scale, so the hands stay in proportion to the face. For example, a view 480 wide
		// with a face 600 wide gives 0.8, and 0.98 then makes 0.784.
		scale = widthView / fwFace;

		//-- Setting the matrix transform to move the source Bitmap to the center of the
		// 描画領域の中央に原画の中心を移動
		mtxFace.reset();
		// Translate first so the bitmap center sits on the view center; the scales that follow
		// pivot on that center, so it stays there.
		mtxFace.setTranslate((widthView - fwFace) / 2, (heightView - fhFace) / 2);
		mtxFace.postScale(scale, scale, widthView / 2, heightView / 2);

		//-- 反映
		mtxFace.postScale(degreeOfReduction, degreeOfReduction, widthView / 2, heightView / 2);

		//-- Setting the matrix transform to move the source Bitmap to the center of the
		// 描画領域の中央に原画の中心を移動
		mtxHHand.reset();
		mtxHHand.setTranslate((widthView - fwHHand) / 2, (heightView - fhHHand) / 2);
		mtxHHand.postScale(scale, scale, widthView / 2, heightView / 2);

		//-- 反映
		mtxHHand.postScale(degreeOfReduction, degreeOfReduction, widthView / 2, heightView / 2);

		//-- Setting the matrix transform to move the source Bitmap to the center of the
		// 描画領域の中央に原画の中心を移動
		mtxMHand.reset();
		mtxMHand.setTranslate((widthView - fwMHand) / 2, (heightView - fhMHand) / 2);
		mtxMHand.postScale(scale, scale, widthView / 2, heightView / 2);
		// -- 反映
		mtxMHand.postScale(degreeOfReduction, degreeOfReduction, widthView / 2, heightView / 2);

		//-- Setting the matrix transform to move the source Bitmap to the center of the
		// 描画領域の中央に原画の中心を移動
		mtxSHand.reset();
		mtxSHand.setTranslate((widthView - fwSHand) / 2, (heightView - fhSHand) / 2);
		mtxSHand.postScale(scale, scale, widthView / 2, heightView / 2);
		//-- 反映
		mtxSHand.postScale(degreeOfReduction, degreeOfReduction, widthView / 2, heightView / 2);

		//-- Setting the matrix transform to move the source Bitmap to the center of the
		// 描画領域の中央に原画の中心を移動
		mtxEye.reset();
		mtxEye.setTranslate((widthView - fwEye) / 2, (heightView - fhEye) / 2);
		mtxEye.postScale(scale, scale, widthView / 2, heightView / 2);
		//-- 反映
		mtxEye.postScale(degreeOfReduction, degreeOfReduction, widthView / 2, heightView / 2);
	}

	/** (再)描画時のCallback */
	@Override
	protected void onDraw(Canvas canvas) {

		Time aTime = new Time();
		aTime.setToNow();
		// Copies, so the base matrices stay unrotated from one frame to the next.
		Matrix mtxHour = new Matrix(mtxHHand);
		Matrix mtxMinute = new Matrix(mtxMHand);
		Matrix mtxSecond = new Matrix(mtxSHand);
		// hm is 0 to 4, the number of whole 12-minute steps.
		int hm = aTime.minute / 12;
		// 時針は12分ごとに6度ずつ進める
		mtxHour.postRotate((360 * (float) aTime.hour / 12) + 30 * (hm * 12) / 60, widthView / 2, heightView / 2);
		// Rotation pivots on the view center, where each bitmap center was placed, and angle 0 is
		// the 12 position.
		mtxMinute.postRotate(360 * (float) aTime.minute / 60, widthView / 2, heightView / 2);
		mtxSecond.postRotate(360 * (float) aTime.second / 60, widthView / 2, heightView / 2);

		//-- ビットマップのフィルタリングオン
		PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
		// Filtering smooths the scaled and rotated bitmaps. The draw order below is the face, then
		// the hands, then the center eye on top.
		canvas.setDrawFilter(drawFilter);

		//-- 背景(Face)
		canvas.drawBitmap(imgClockFace, mtxFace, toolPaint);

		//-- 時
		canvas.drawBitmap(imgHourHand, mtxHour, toolPaint);

		//-- 分
		canvas.drawBitmap(imgMinuteHand, mtxMinute, toolPaint);

		//-- 秒
		canvas.drawBitmap(imgSecondHand, mtxSecond, toolPaint);

		//-- 中心部分
		canvas.drawBitmap(imgCenterEye, mtxEye, toolPaint);

	}

	/** Timmer用のハンドラ */
	private final Handler updateClockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isOnTimer) {
				switch (msg.what) {
				case INVALIDATE:
					Time aTime = new Time();
					aTime.setToNow();

					//-- 時報を鳴らす
					if (aTime.minute == 59 && aTime.second == 56) {
						// isPlaying keeps a second tick within the same second from restarting the
						// tone.
						if (useAlarm && getTimeTone() != null
								&& !getTimeTone().isPlaying()) {
							getTimeTone().start();
						}
					}
					final Message message = this.obtainMessage(INVALIDATE);
					// The delay runs to the start of the next second, less beforeMillis. For
					// example, at .250 it is 750. With beforeMillis at 0 it stays between 1 and
					// 1000.
					long delay = System.currentTimeMillis() % 1000;
					delay = 1000 - delay - beforeMillis;

					this.sendMessageDelayed(message,  delay);

					// Only requests onDraw, which reads the time again itself.
					invalidate();
				}
			}
		}
	};

	/** タイムシグナルを鳴らすかどうかセットします。 */
	public void setTimeSignal(boolean bTimesignal) {
		useAlarm = bTimesignal;
	}

	/** 画面スリープをさせるかどうか設定します。 */
	public void setScreenon(boolean keepScreenOn) {
		setKeepScreenOn(keepScreenOn);
	}

	/** タイムシグナルの音源をセットします。 */
	public void setTimeTone(MediaPlayer newMediaPlayer) {
		// Replacing the player releases the old one. Passing the same instance does nothing, and
		// passing null only releases. Once set, this view owns the player.
		if (timeTone != newMediaPlayer) {
			releaseTimeTone();
			timeTone = newMediaPlayer;
		}
	}

	/** タイムシグナルの音源を返します。 */
	public MediaPlayer getTimeTone() {
		return timeTone;
	}

	/** タイムシグナルの音源をrelease()します。 */
	public void releaseTimeTone() {
		if (timeTone != null) {
			timeTone.release();
			timeTone = null;
		}
	}

	private  Bitmap imgClockWoodFace;
	private  Bitmap imgClockBlueFace;

	public void changeFaceToBlue() {
		// Only swaps the bitmap. It shows at the next draw, and mtxFace keeps the size measured in
		// onSizeChanged.
		imgClockFace = imgClockBlueFace;
		mFace = BLUE;
	}
	public void changeFaceToWood() {
		imgClockFace = imgClockWoodFace;
		mFace = WOOD;
	}
	public int whichFace() {
		return mFace;
	}

	public void removeFaceBitmap() {
		if (imgClockFace != null) {
			// This is one of the bitmaps passed to the constructor; it must not be drawn after
			// this.
			imgClockFace.recycle();
			imgClockFace = null;
		}
	}

	/**
	 * Recycles the bitmaps; the view must not be drawn or resized afterwards.
	 */
	public void clear() {
		if (imgClockFace != null) {
			imgClockFace.recycle();
			imgClockFace = null;
		}
		if (imgHourHand != null) {
			imgHourHand.recycle();
			imgHourHand = null;
		}
		if (imgMinuteHand != null) {
			imgMinuteHand.recycle();
			imgMinuteHand = null;
		}
		if (imgSecondHand != null) {
			imgSecondHand.recycle();
			imgSecondHand = null;
		}
		if (imgCenterEye != null) {
			imgCenterEye.recycle();
			imgCenterEye = null;
		}
	}
	
}
