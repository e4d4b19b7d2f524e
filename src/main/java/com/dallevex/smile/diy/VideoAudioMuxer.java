/*
 * Builds one MP4 from the video track of one file and the audio track of another, on a background
 * executor. muxAsync hands the work to muxTracks. muxTracks finds the first video and audio
 * tracks, copies every video sample, then copies audio from a seek point with timestamps shifted
 * back to 0, stopping either track once it spans videoDuration. Progress, completion and errors
 * are posted to the main thread through MuxerCallback, with video covering 0 to 50 and audio 50 to
 * 100.
 */
package com.dallevex.smile.diy;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jy.base.engine.AppEngine;

import java.nio.ByteBuffer;

/**
 *
 * 音视频合流
 *
 */

public class VideoAudioMuxer {

    private static final String TAG = VideoAudioMuxer.class.getSimpleName();

    /**
     * Returns at once; videoDuration and audioSeekMs are in milliseconds, and all callbacks arrive
     * on the main thread.
     */
    public static void muxAsync(final String videoPath,
                               final long videoDuration,
                               final String audioPath,
                               final long audioSeekMs,
                               final String outputPath,
                               final MuxerCallback callback) {

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        AppEngine.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {

                muxTracks(mainHandler, videoPath, videoDuration, audioPath, audioSeekMs, outputPath, callback);

            }

        });

    }

    /**
     * Runs on the executor thread; any failure is turned into a single onError, and success into a
     * single onDone.
     */
    private static void muxTracks(Handler mainHandler,
                                  String videoPath,
                                  long videoDuration,
                                  String audioPath,
                                  long audioSeekMs,
                                  String outputPath,
                                  MuxerCallback callback) {
        final long start = System.currentTimeMillis();
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaMuxer muxer = null;

        try {

            videoExtractor.setDataSource(videoPath);
            // Takes the first video track; with none, the error reaches onError.
            int videoTrackIndex = findTrackIndex(videoExtractor, true);
            if (videoTrackIndex < 0) {
                throw new RuntimeException("failed to select video track of file:" + videoPath);
            }

            audioExtractor.setDataSource(audioPath);
            int audioTrackIndex = findTrackIndex(audioExtractor, false);
            if (audioTrackIndex < 0) {
                throw new RuntimeException("failed to select audio track of file:" + audioPath);
            }

            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            videoExtractor.selectTrack(videoTrackIndex);
            MediaFormat videoFormat = videoExtractor.getTrackFormat(videoTrackIndex);
            // addTrack returns the muxer's own index, which replaces the extractor's index for the
            // writes below.
            videoTrackIndex = muxer.addTrack(videoFormat);

            audioExtractor.selectTrack(audioTrackIndex);
            MediaFormat audioFormat = audioExtractor.getTrackFormat(audioTrackIndex);
            audioTrackIndex = muxer.addTrack(audioFormat);

            Log.d(TAG, "muxer video:" + videoFormat +", audio:" + audioFormat);

            // Each sample is read into this 256 KiB buffer starting at byte 100, and
            // bufferInfo.offset tells the muxer where the data starts.
            ByteBuffer inputBuffer = ByteBuffer.allocate(256*1024);

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            boolean finished;

            int frameCount = 0;
            int offset = 100;

            int progress = 0;
            int lastProgress = 0;
            long videoStartPts = -1;
            long audioStartPts = -1;

            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // Seeks to a sync sample, which may differ from the target; both actual positions are
            // logged.
            audioExtractor.seekTo(audioSeekMs * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            Log.d(TAG, String.format("muxer %s expected seek:%dms while actual:%dms",
                    "video", 0, videoExtractor.getSampleTime() / 1000));
            Log.d(TAG, String.format("muxer %s expected seek:%dms while actual:%dms",
                    "audio", audioSeekMs, audioExtractor.getSampleTime() / 1000));

            // Starts only after both tracks are added, as MediaMuxer requires.
            muxer.start();

            finished = false;
            while (!finished) {

                bufferInfo.offset = offset;
                bufferInfo.size = videoExtractor.readSampleData(inputBuffer, offset);
                if (bufferInfo.size < 0) {
                    Log.d(TAG, "saw input EOS.");
                    finished = true;
                    bufferInfo.size = 0;
                } else {
                    // Video timestamps are kept as they are, since the encoded file starts at its
                    // own beginning.
                    bufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
                    bufferInfo.flags = videoExtractor.getSampleFlags();
                    muxer.writeSampleData(videoTrackIndex, inputBuffer, bufferInfo);
                    videoExtractor.advance();
                    frameCount++;
                    if (videoStartPts < 0) {
                        videoStartPts = bufferInfo.presentationTimeUs / 1000;
                    }
                    // video track covers the first half of the overall progress
                    int trackProgress = (int) (100L * (bufferInfo.presentationTimeUs / 1000 - videoStartPts) / videoDuration);
                    // For example, with a videoDuration of 10000, a sample 4000 ms after the first
                    // video sample gives a track progress of 40 and an overall progress of 20.
                    progress = (int) (0.5f * trackProgress);

                    // Stops once the copied video spans videoDuration, even if samples remain.
                    if (trackProgress >= 100) {
                        Log.d(TAG, "saw EOS due to 100 video progress");
                        finished = true;
                    }

                    // Only a rise in progress is posted; lastProgress carries over into the audio
                    // loop.
                    if (callback != null && progress > lastProgress) {
                        final int progressValue = progress;
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onProgress(outputPath, progressValue);
                            }

                        });
                        lastProgress = progressValue;
                    }
                }

            }

            Log.d(TAG, "muxer video done, frame count:" + frameCount);

            frameCount = 0;
            finished = false;
            while (!finished) {
                // Counted at the top of each pass, including the pass that sees end of stream.
                frameCount ++;

                bufferInfo.offset = offset;
                bufferInfo.size = audioExtractor.readSampleData(inputBuffer, offset);
                if (bufferInfo.size < 0) {
                    Log.d(TAG, "saw input EOS.");
                    finished = true;
                    bufferInfo.size = 0;
                } else {
                    // Shifts audio to start at 0; for example, a seek of 3200 ms and a sample at
                    // 3,250,000 µs give 50,000 µs, and earlier samples clamp to 0.
                    bufferInfo.presentationTimeUs = Math.max(0, audioExtractor.getSampleTime() - audioSeekMs * 1000);
                    bufferInfo.flags = audioExtractor.getSampleFlags();
                    muxer.writeSampleData(audioTrackIndex, inputBuffer, bufferInfo);
                    audioExtractor.advance();
                    if (audioStartPts < 0) {
                        audioStartPts = bufferInfo.presentationTimeUs / 1000;
                    }
                    // audio track covers the second half of the overall progress
                    int trackProgress = (int) ((bufferInfo.presentationTimeUs / 1000 - audioStartPts) * 100L / videoDuration);
                    // Audio maps onto 50 to 100; for example, a track progress of 40 gives 70.
                    progress = (int) (0.5f * (trackProgress + 100));

                    if (trackProgress >= 100) {
                        Log.d(TAG, "saw EOS due to 100 audio progress");
                        finished = true;
                    }

                    if (callback != null && progress > lastProgress) {
                        final int progressValue = progress;
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onProgress(outputPath, progressValue);
                            }

                        });
                        lastProgress = progressValue;
                    }
                }

            }

            Log.d(TAG, "muxer audio done, frame count:" + frameCount);

            // Stopped and released before onDone is posted, so the file is complete when the
            // callback runs.
            muxer.stop();
            muxer.release();

            Log.d(TAG, String.format("muxer done and consumed:%dms", System.currentTimeMillis() - start));
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDone(outputPath);
                    }
                }

            });

        } catch (final Exception e) {
            // Any exception ends here, including the ArithmeticException from a videoDuration of
            // 0.
            e.printStackTrace();
            Log.e(TAG, "muxer failed");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(outputPath, e.getMessage());
                    }
                }
            });
        } finally {
            // Both extractors are released on success and on failure.
            videoExtractor.release();
            audioExtractor.release();
            if (muxer != null) {
                // A second release does nothing. Releasing a muxer still started stops it first,
                // which throws after a failed write; it is then left stopped and freed when
                // collected.
                try {
                    muxer.release();
                } catch (IllegalStateException ignored) {
                }
            }
        }

    }

    /**
     * Returns the index of the first track whose MIME type starts with the video or audio prefix,
     * or -1 when none matches.
     */
    private static int findTrackIndex(MediaExtractor extractor, boolean isVideo) {
        String prefix = isVideo ? "video/" : "audio/";
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(prefix)) {
                Log.d(TAG, "Extractor selected track " + i + " (" + mime + "): " + format);
                return i;
            }
        }

        return -1;
    }

    /**
     * Paths passed in are the muxer's output path, whether the run succeeded or failed.
     */
    public interface MuxerCallback {

        void onProgress(String outputPath, int progress);

        void onDone(String outputPath);

        void onError(String outputPath, String msg);

    }

}
