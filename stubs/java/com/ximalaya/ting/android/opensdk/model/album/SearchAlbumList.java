// Stand-in for the Ximalaya open SDK (not served): only the members this app calls.
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.ArrayList;
import java.util.List;

/** One page of albums and the number of pages there are. */
public class SearchAlbumList {
    private List<Album> albums = new ArrayList<>();
    private int totalPage;

    public List<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
