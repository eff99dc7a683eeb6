/*
 * Holds a 16-bit PCM buffer that a player takes out frame by frame and then writes into an
 * AudioTrack. Two cursors share the buffer. `position` is the end of the frames taken by
 * `nextFrame`, and `fed` is how far `feed` has written, which stays at or below `position`. `open`
 * rewinds both cursors. `isEnd` is true only once every byte has been taken and written.
 */
package com.iflytek.audio;

import android.media.AudioTrack;

/**
 * PcmPlayer的数据源：一段16位PCM数据，按帧取出后写入AudioTrack
 */
public final class PcmSource {

	/**
	 * 一帧：长度与在数据中的起始位置(字节)
	 */
	public static final class AudioFrame {
		public final int length;
		public final int position;

		AudioFrame(int length, int position) {
			this.length = length;
			this.position = position;
		}
	}

	private final byte[] data;
	private final int sampleRate;
	private final int frameLength;
	// 已取出的帧的结束位置
	private int position = 0;
	// 已写入AudioTrack的位置
	private int fed = 0;

	/**
	 * @param frameMillis 每帧的时长(毫秒)
	 */
	public PcmSource(byte[] data, int sampleRate, int frameMillis) {
		this.data = data;
		this.sampleRate = sampleRate;
		// Bytes per frame are the samples in `frameMillis` times two bytes each, so 16000 Hz and
		// 100 ms give 16000*100/1000*2 = 3200. The floor of 2 keeps a frame from being empty when
		// the integer division rounds the product down to zero.
		this.frameLength = Math.max(2, sampleRate * frameMillis / 1000 * 2);
	}

	public final int getSampleRate() {
		return sampleRate;
	}

	public final void open() {
		position = 0;
		fed = 0;
	}

	public final boolean hasData() {
		return position < data.length;
	}

	public final int getPosition() {
		return position;
	}

	/**
	 * 取出下一帧，没有数据时返回null
	 */
	public final AudioFrame nextFrame() {
		if (!hasData()) {
			return null;
		}
		// The last frame is cut to the bytes left, so 5000 bytes in 3200-byte frames give frames
		// of 3200 and 1800.
		AudioFrame frame = new AudioFrame(Math.min(frameLength, data.length - position), position);
		position += frame.length;
		return frame;
	}

	/**
	 * 把已取出、尚未写入的数据写入AudioTrack，每次最多size字节
	 */
	public final void feed(AudioTrack track, int size) {
		while (fed < position) {
			// A size below 1 is raised to 1, so each write asks for at least one byte. A write of
			// zero or an error code stops the loop, and the unwritten bytes wait for the next
			// call.
			int written = track.write(data, fed, Math.min(Math.max(size, 1), position - fed));
			if (written <= 0) {
				return;
			}
			fed += written;
		}
	}

	public final boolean isEnd() {
		return !hasData() && fed >= data.length;
	}
}
