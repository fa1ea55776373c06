/*
 * Records 16-bit mono PCM at 8000 Hz into a WAV file. The constructor fixes the path; start checks
 * storage and format, writes a header with zero length, opens the microphone and starts a thread
 * that reads samples, tracks the peak amplitude and appends little-endian bytes. stop ends the
 * loop, joins the thread, releases the recorder, rewrites the header with the real data size,
 * closes the file and then rethrows any write error. getAmplitude reads and resets the peak.
 */
package com.evrevia.android.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音：把麦克风的声音录成 WAV 文件（8kHz、单声道、16位 PCM），文件在 FileUtils.AudioCachePath 下。
 * 录音线程从 AudioRecord 读取样本写入文件，stop() 时补上文件头里的长度。
 */
public class AudioRecorder {
	private static final int SAMPLE_RATE = 8000;
	private static final int CHANNELS = 1;
	private static final int BITS_PER_SAMPLE = 16;
	/**
	 * Size of the canonical PCM WAV header that writeHeader produces; the samples start at this
	 * offset.
	 */
	private static final int HEADER_SIZE = 44;

	private final String path;
	private AudioRecord audioRecord;
	private RandomAccessFile file;
	private Thread recordThread;
	private volatile boolean isRecording;
	/** 上次 getAmplitude 以来的最大振幅 */
	private volatile int maxAmplitude;
	/**
	 * Set by the recording thread and read by stop only after join, and join makes the write
	 * visible.
	 */
	private IOException writeError;

	/**
	 * @param name
	 *            录音文件名（不带扩展名时加 .wav）
	 */
	public AudioRecorder(String name) {
		this.path = sanitizePath(name);
	}

	/**
	 * 录音文件的绝对路径
	 */
	public static String sanitizePath(String name) {
		// e.g. "memo" becomes "/memo.wav" under the cache path; "a.b" keeps its name, since any
		// dot counts as an extension.
		if (!name.startsWith("/")) {
			name = "/" + name;
		}
		if (!name.contains(".")) {
			name += ".wav";
		}
		return FileUtils.AudioCachePath + name;
	}

	/**
	 * 开始录音
	 */
	public void start() throws IOException {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			throw new IOException("SD Card is not mounted, it is " + state);
		}
		File directory = new File(path).getParentFile();
		// Missing parent directories are created; an existing directory skips mkdirs.
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("Path to file could not be created");
		}
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// getMinBufferSize returns a negative error code for unsupported parameters.
		if (bufferSize <= 0) {
			throw new IOException("Audio format is not supported");
		}
		file = new RandomAccessFile(path, "rw");
		// Truncates an earlier recording of the same name before the placeholder header is
		// written.
		file.setLength(0);
		// Placeholder with size 0 that stop rewrites; writeHeader leaves the pointer at the end,
		// so samples follow the 44 header bytes.
		writeHeader(0);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			// On this failure both recorder and file are released before throwing, and audioRecord
			// stays null, so stop returns at once.
			audioRecord.release();
			audioRecord = null;
			file.close();
			throw new IOException("Microphone could not be opened");
		}
		audioRecord.startRecording();
		isRecording = true;
		maxAmplitude = 0;
		writeError = null;
		// bufferSize is in bytes; two bytes per 16-bit sample give half as many shorts.
		final short[] buffer = new short[bufferSize / 2];
		final long startTime = System.nanoTime();
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				long samples = 0;
				byte[] bytes = new byte[buffer.length * 2];
				while (isRecording) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					// Zero or a negative error code from read ends the loop as if recording had
					// stopped.
					if (read <= 0) {
						break;
					}
					for (int i = 0; i < read; i++) {
						int amplitude = Math.abs((int) buffer[i]);
						if (amplitude > maxAmplitude) {
							maxAmplitude = amplitude;
						}
						// WAV 的样本为小端序
						bytes[i * 2] = (byte) buffer[i];
						// Low byte first: sample 0x1234 is written as 0x34 then 0x12; the cast
						// keeps the low 8 bits and the shift brings the high ones down.
						bytes[i * 2 + 1] = (byte) (buffer[i] >> 8);
					}
					try {
						// Only the samples just read are written; the rest of the buffer holds old
						// data.
						file.write(bytes, 0, read * 2);
					} catch (IOException e) {
						writeError = e;
						break;
					}
					samples += read;
					// 设备按实际速度给出样本；立即返回样本的来源也按实际时长写入
					long ahead = samples * 1000 / SAMPLE_RATE - (System.nanoTime() - startTime) / 1000000;
					// Example: after 8000 samples (1000 ms of audio) with 600 ms elapsed, the
					// thread sleeps 400 ms; a source that delivers in real time is never ahead.
					if (ahead > 0) {
						try {
							// An interrupt only ends the sleep early; the loop checks isRecording
							// again.
							Thread.sleep(ahead);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		});
		recordThread.start();
	}

	/**
	 * 停止录音，写好文件头
	 */
	public void stop() throws IOException {
		// With nothing started, or after a failed start, stop does nothing; a second stop also
		// returns here, since the first one nulls audioRecord.
		if (audioRecord == null) {
			return;
		}
		// The thread sees the volatile flag at its next loop check, after the current read
		// returns.
		isRecording = false;
		try {
			// Joining before stop and release keeps the thread from reading a released recorder or
			// writing to a closed file.
			recordThread.join();
		} catch (InterruptedException e) {
		}
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
		try {
			// Size taken from the file: 2 seconds give 44 + 32000 bytes, so dataSize 32000 and a
			// RIFF size of 32036.
			writeHeader((int) (file.length() - HEADER_SIZE));
		} finally {
			file.close();
		}
		// A write error still leaves a closed file with a correct header for the samples written
		// before it.
		if (writeError != null) {
			throw writeError;
		}
	}

	/**
	 * 上次调用以来的最大振幅（0～32767）
	 */
	public double getAmplitude() {
		// Read, then reset: the value is the peak since the previous call, and 0 when no samples
		// came in.
		int amplitude = maxAmplitude;
		maxAmplitude = 0;
		return amplitude;
	}

	private void writeHeader(int dataSize) throws IOException {
		// 8000 * 1 * 16 / 8 = 16000 bytes per second.
		int byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
		file.seek(0);
		file.writeBytes("RIFF");
		// WAV fields are little-endian while RandomAccessFile writes big-endian, hence
		// reverseBytes; 36 is the rest of the 44-byte header after these first 8 bytes.
		file.writeInt(Integer.reverseBytes(36 + dataSize));
		file.writeBytes("WAVE");
		file.writeBytes("fmt ");
		// fmt chunk size 16 and format tag 1 are the WAV layout's values for plain PCM.
		file.writeInt(Integer.reverseBytes(16));
		file.writeShort(Short.reverseBytes((short) 1));
		file.writeShort(Short.reverseBytes((short) CHANNELS));
		file.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		file.writeInt(Integer.reverseBytes(byteRate));
		file.writeShort(Short.reverseBytes((short) (CHANNELS * BITS_PER_SAMPLE / 8)));
		file.writeShort(Short.reverseBytes((short) BITS_PER_SAMPLE));
		file.writeBytes("data");
		file.writeInt(Integer.reverseBytes(dataSize));
		// Moving the pointer back to the end lets later sample writes append after a header
		// rewrite.
		file.seek(file.length());
	}
}
