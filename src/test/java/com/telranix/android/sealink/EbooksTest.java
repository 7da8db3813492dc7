/*
 * Robolectric test of the E-Books tile: sets appear as a tab list and books as a grid, picking a
 * set narrows the grid, and a book opens WebViewClass with its link.
 */
package com.telranix.android.sealink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telranix.android.sealink.classes.Ebook;
import com.telranix.android.sealink.classes.WebViewClass;

import org.junit.Test;

public class EbooksTest extends AppTest {

    @Test
    public void theEbooksTileShowsSetsAsTabsBooksAsAGridAndABookOpensInTheWebView() {
        Ebook ebook = openTile(openDashboard(), "E-Books", Ebook.class);
        RecyclerView tabs = ebook.findViewById(R.id.ebook_button_set).findViewById(R.id.recycler_view);
        RecyclerView books = ebook.findViewById(R.id.book_list).findViewById(R.id.recycler_view);
        // The wait looks for the English tab itself, because the sets arrive asynchronously after
        // the adapter may already be set.
        waitFor("the sets", () -> tabs.getAdapter() != null && itemWithText(tabs, R.id.ebook_tab, "English") != null);
        assertEquals(2, tabs.getAdapter().getItemCount());
        assertTrue(books.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(itemWithText(books, R.id.book_name, "Quant Formula Book") != null);

        itemWithText(tabs, R.id.ebook_tab, "English").itemView.performClick();
        // Choosing English leaves a single book in the grid, and its row opens the web view with
        // that book's ebooks link.
        assertEquals(1, books.getAdapter().getItemCount());
        View book = itemWithText(books, R.id.book_name, "Word Power").itemView;
        book.findViewById(R.id.book_row).performClick();
        WebViewClass page = follow(ebook, WebViewClass.class);
        assertEquals(backend.baseUrl() + "/ebooks/word-power", page.getIntent().getStringExtra("link"));
    }
}
