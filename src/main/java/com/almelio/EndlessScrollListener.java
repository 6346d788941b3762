package com.almelio;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 1;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPage = 1;

    RecyclerView.LayoutManager layoutManager;


    public EndlessScrollListener(LinearLayoutManager layoutManager) {

        this.layoutManager = layoutManager;
    }


    /**
     * Returns 0 for an empty array. Otherwise it returns the largest position across the staggered
     * spans.
     */
    public int findMax(int[] lastVisibleItemPositions) {

        int max = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {

            if (i == 0) {

                max = lastVisibleItemPositions[i];

            } else if (lastVisibleItemPositions[i] > max) {

                max = lastVisibleItemPositions[i];
            }
        }
        return max;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        int lastVisibleItemPosition = 0;
        int totalItemCount = layoutManager.getItemCount();


        if (layoutManager instanceof StaggeredGridLayoutManager) {

            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions((int[]) null);
            // get maximum element within the list
            lastVisibleItemPosition = findMax(lastVisibleItemPositions);

        } else if (layoutManager instanceof LinearLayoutManager) {

            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

        } else if (layoutManager instanceof GridLayoutManager) {

            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // If the list shrank, it was reset: start over from the first page.
        if (totalItemCount < previousTotal) {

            this.currentPage = this.startingPage;
            this.previousTotal = totalItemCount;

            if (totalItemCount == 0) {

                this.loading = true;
            }
        }

        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && (totalItemCount > previousTotal)) {

            loading = false;
            previousTotal = totalItemCount;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we call onLoadMore to fetch the data.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {

            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }

        // This cast assumes a LinearLayoutManager, and the constructor only accepts that type, so
        // the StaggeredGrid branch above can never run.
        int currentFirstVisisbleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

        // The callbacks fire on every scroll event while the first visible item is 5 or 0, not
        // only once.
        if (currentFirstVisisbleItem == 5) {

            onFifthItemReached();
        }

        if (currentFirstVisisbleItem == 0) {

            onTopReached();
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount);

    public abstract void onFifthItemReached();

    public abstract void onTopReached();
}
