/*
 * Prepares a MOBI scan: initState marks the book not opened, keeps the file and option objects,
 * copies cover, title, genres and authors from AlFilesMOBI, then sets h to 1.
 */
package com.obrovex.engbookv1.level2;

import com.obrovex.engbookv1.forpublic.AlBookOptions;
import com.obrovex.engbookv1.level1.AlFiles;
import com.obrovex.engbookv1.level1.AlFilesMOBI;
import com.obrovex.engbookv1.util.AlPreferenceOptions;
import com.obrovex.engbookv1.util.AlStylesOptions;

public class AlScanMOBI extends AlScan {

    @Override
    public void initState(AlBookOptions _bo, AlFiles _af, AlPreferenceOptions _op, AlStylesOptions _so) {
        t.isOpened = false;

        aFiles = _af;

        f = _op;
        g = _so;

        // aFiles must be assigned first, because each metadata read below casts it to AlFilesMOBI;
        // passing any other AlFiles type as _af makes these casts throw ClassCastException.
        int tmp = ((AlFilesMOBI) aFiles).getCover();
        // -1 means no cover, and coverName then keeps whatever value it already had; otherwise the
        // number is stored as decimal text, so 5 becomes "5".
        if (tmp != -1)
            coverName = Integer.toString(tmp);

        bookTitle = ((AlFilesMOBI) aFiles).getTitle();
        bookGenres.addAll(((AlFilesMOBI) aFiles).getGanres());
        bookAuthors.addAll(((AlFilesMOBI) aFiles).getAuthors());

        h = 1;
    }
}
