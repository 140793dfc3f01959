/*
 * Carries the settings of one compression job as public mutable fields with no checks: source and
 * output paths, a start and end bound, and flags for dropping audio and recompressing video.
 */
package com.cn.ralravex.dashcam.mobile.videocompress;

public class VideoCompressParams {
    public String sourcePath;
    public String outputPath;
    public long start;
    public long end;
    public boolean removeAudio;
    //是否需要压缩视频
    public boolean compressVideo;

    @Override
    public String toString() {
        return "VideoCompressParams{" +
                "sourcePath='" + sourcePath + '\'' +
                ", outputPath='" + outputPath + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", removeAudio=" + removeAudio +
                ", compressVideo=" + compressVideo +
                '}';
    }
}
