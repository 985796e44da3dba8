/*
 * Song record stored through the Bmob SDK as a BmobObject. It holds text metadata, listening stats
 * and three BmobFile references for the picture, audio and lyrics. Every field is reached through
 * a plain getter/setter pair with no validation or derived values.
 */
package com.beltetra.mp3.downloader.model;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * 从bmob获取音乐
 */
public class BmobMusic extends BmobObject {
    private String title;//歌曲名字
    private String album_title;
    private int type;//种类
    private String uId;//唯一标示字符串
    private String artist_name;//歌手
    private String playTime;//播放的时长
    /**
     * Starts false on each new instance; only setSelect changes it, and the accessor pair is
     * isSelect/setSelect.
     */
    private boolean isSelect = false;//是否被选择
    /**
     * A boxed Integer, so it stays null until set, unlike the primitive type field, which reads 0.
     */
    private Integer listen_count;//收听次数
    /**
     * The three BmobFile fields hold file references rather than file contents, and each stays
     * null until a setter assigns it.
     */
    private BmobFile pic;//歌曲的图片
    private BmobFile music_link;//歌曲的连接
    private BmobFile lrc_link;//歌曲的歌词

    public BmobFile getPic() {
        return pic;
    }

    public void setPic(BmobFile pic) {
        this.pic = pic;
    }

    public BmobFile getMusic_link() {
        return music_link;
    }

    public void setMusic_link(BmobFile music_link) {
        this.music_link = music_link;
    }

    public BmobFile getLrc_link() {
        return lrc_link;
    }

    public void setLrc_link(BmobFile lrc_link) {
        this.lrc_link = lrc_link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum_title() {
        return album_title;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public void setAlbum_title(String album_title) {
        this.album_title = album_title;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public Integer getListen_count() {
        return listen_count;
    }

    public void setListen_count(Integer listen_count) {
        this.listen_count = listen_count;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }
}
