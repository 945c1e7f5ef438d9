package zenlanor.huizhong.mediaplayer;

interface IMediaPlayerService {
    void openFileAsync(String path);
    void open(in String[] list, int position);
    int getListLength();
    boolean isPlaying();
    boolean isStop();
    void stop();
    void pause();
    void play();
    void prev();
    void next();
    long duration();
    long position();
    long seek(long pos);
    String getTrackName();
    long getAudioId();
    long getAlbumId();
    String getPath();
}
