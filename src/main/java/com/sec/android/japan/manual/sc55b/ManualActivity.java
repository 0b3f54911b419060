package com.sec.android.japan.manual.sc55b;

import selranix.SelraNix;

/**
 * Adds nothing of its own; all behavior is inherited from SelraNix.
 */
public class ManualActivity
        extends SelraNix {
}
