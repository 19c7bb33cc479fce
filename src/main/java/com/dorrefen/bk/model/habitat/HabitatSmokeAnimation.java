/*
 * Draws a frame animation through a randomly scaled matrix while pulsing its transparency. The
 * constructor picks a scale, a start alpha, a fade direction and a pause length. Each play call
 * moves alpha by 10 while holder exceeds maxHolder, and clamps it at 0 or 150. On a clamp it
 * reverses direction and resets holder to start a pause, then draws the frame and any children
 * under the same saved transform.
 */
package com.dorrefen.bk.model.habitat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.ext.sound.ISoundManager;
import com.dorrefen.bk.map.BKRandom;

public class HabitatSmokeAnimation extends HabitatAnimation {

	private static final int POSITIVE_VALUE = 10;

	private int alphaModifier;

	private int alphaValue;

	private static final int MAX_ALPHA_VALUE = 150;

	private final int maxHolder;

	private int holder;

	private final Paint painter = new Paint();

	public HabitatSmokeAnimation(BkContext pContext, BkFrameAnimation pBkFrameAnimation, float pAnimatonMultiplier) {
		super(pContext, pBkFrameAnimation, pAnimatonMultiplier);

		BKRandom random = BKRandom.sharedRandom();

		// nextInt(60) gives 0..59, so tmpScale spans -0.15..0.44 and the scale factor spans
		// 0.85..1.44.
		float tmpScale = (random.nextInt(60) / 100.0f) - 0.15f;
		matrix.preScale(1.0f + tmpScale, 1.0f + tmpScale);

		this.alphaValue = random.nextInt(MAX_ALPHA_VALUE);
		// nextInt(10) gives 0..9, and the six values 0..5 make the smoke start by fading out.
		this.alphaModifier = (random.nextInt(POSITIVE_VALUE) <= 5 ? -POSITIVE_VALUE : POSITIVE_VALUE);
		// maxHolder lands in 20..59, and starting holder at ten times that puts it above maxHolder
		// so alpha changes from the first frame.
		this.maxHolder = random.nextInt(40) + 20;
		this.holder = maxHolder * POSITIVE_VALUE;
	}

	@Override
	public void play(Canvas pCanvas, ISoundManager pAudioController, int pMaxWidth, int pMaxHeight) {
		// The sound is started once, on the first play call while the state is still WAITING.
		if (soundId != 0 && soundState == SoundState.WAITING) {
			pAudioController.playSfxSound(soundId);
			soundState = SoundState.PLAYING;
		}
		long timeSpan = System.currentTimeMillis();
		Bitmap frame = getFrame(timeSpan);
		pCanvas.save();
		pCanvas.concat(matrix);
		// After peaking at 150 holder restarts at 0, so alpha holds for maxHolder+1 frames. After
		// reaching 0 it restarts at -2*maxHolder, so the invisible pause lasts 3*maxHolder+1
		// frames; with maxHolder 20 that is 21 versus 61 frames.
		if (holder > maxHolder) {
			this.alphaValue += alphaModifier;
			if (alphaValue > MAX_ALPHA_VALUE) {
				alphaValue = MAX_ALPHA_VALUE;
				alphaModifier = -POSITIVE_VALUE;
				this.holder = 0;
			}
			else if (alphaValue < 0) {
				alphaValue = 0;
				alphaModifier = POSITIVE_VALUE;
				this.holder = -maxHolder * 2;
			}
			painter.setAlpha(alphaValue);
		}
		holder++;
		pCanvas.drawBitmap(frame, 0, 0, painter);
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].play(pCanvas, pAudioController, pMaxWidth, pMaxHeight);
			}
		}
		pCanvas.restore();
	}
}
