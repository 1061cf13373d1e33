/*
 * Loads a news item's comments from the network page by page into the list given to the
 * constructor, wrapping InfoScreen.InfoAdapter in an EndlessAdapter. cacheInBackground fetches up
 * to mLimit comments starting at mOffset, keeps them in mCommentDtos and reports whether more may
 * follow; appendCachedData then adds that page to the shared list. While a page loads, a row with
 * a spinning throbber is shown; restartAppending empties the list and starts over from offset 0.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import java.util.List;

import vn.soldarix.womma.common.NetworkConnection;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.service.db.dto.CommentDto;

public class OptimizeCommentAddapter extends EndlessAdapter
{
    private RotateAnimation rotate = null;
    private View pendingView = null;
    private List<CommentDto> mCommentDtos;
    private List<CommentDto> mComments;
    private int mLimit = 10;
    private int mOffset = 0;

    private String mIdNews;

    private boolean isCampaignExist;

    public OptimizeCommentAddapter(InfoScreen.InfoAdapter mInfoAdapter, List<CommentDto> comments, String id, boolean aIsCampaignExist)
    {
        super(mInfoAdapter);
        mComments = comments;
        mIdNews = id;
        isCampaignExist = aIsCampaignExist;

        // One full turn about the view's centre every 600 ms, repeated without end while the
        // throbber is visible.
        rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(600);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);

    }

    @Override
    protected View getPendingView(ViewGroup parent)
    {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row, null);
        pendingView = row.findViewById(android.R.id.text1);
        pendingView.setVisibility(View.GONE);
        // pendingView first points at text1 only to hide it, then is left pointing at the
        // throbber, which startProgressAnimation spins.
        pendingView = row.findViewById(R.id.throbber);
        pendingView.setVisibility(View.VISIBLE);
        startProgressAnimation();
        return (row);
    }

    void startProgressAnimation()
    {
        if (pendingView != null)
        {
            pendingView.startAnimation(rotate);
        }
    }
   
    @Override
    protected boolean cacheInBackground()
    {
        boolean hasMore = false;
        // get comment list
        mCommentDtos = getCommentsFromServer();
        if (mCommentDtos != null && mCommentDtos.size() > 0)
        {
            mOffset += mCommentDtos.size();
            // With mLimit 10, a full page of 10 gives offset 10 and more to load; a page of 7
            // gives offset 17 and stops; null or empty stops without moving the offset.
            if(mCommentDtos.size() >= mLimit)
            {
                hasMore = true;
            }
        }
        return (hasMore);
    }

    private List<CommentDto> getCommentsFromServer()
    {
        return NetworkConnection.getCommentList(isCampaignExist, mIdNews, mOffset, mLimit);
    }

    @Override
    protected void appendCachedData()
    {
        if (mComments != null)
        {
            if (mCommentDtos != null)
            {
                // Adds the page stored by the last cacheInBackground; if mComments is null the
                // page is dropped.
                mComments.addAll(mCommentDtos);
            }
        }
    }

    @Override
    public void restartAppending()
    {
        if(mComments != null)
        {
            mComments.clear();    
        }
        
        // The offset is reset before calling the parent so the next fetch starts at the first
        // comment again.
        mOffset = 0;
        super.restartAppending();
    }
}
