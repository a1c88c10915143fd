/*
 * Defines the FB2 scanner as an AlScan whose initState override discards its arguments and assigns
 * nothing, leaving its behavior to AlScan and AlAXML.
 */
package com.obrovex.engbookv1.level2;

import com.obrovex.engbookv1.forpublic.AlBookOptions;
import com.obrovex.engbookv1.level1.AlFiles;
import com.obrovex.engbookv1.util.AlPreferenceOptions;
import com.obrovex.engbookv1.util.AlStylesOptions;

public class AlScanFB2 extends AlScan {

    @Override
    public void initState(AlBookOptions _bo, AlFiles _af, AlPreferenceOptions _op, AlStylesOptions _so) {
    }
}
