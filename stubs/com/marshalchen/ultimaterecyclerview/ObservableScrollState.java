// Stand-in for UltimateRecyclerView (com.marshalchen.ultimaterecyclerview): the scroll direction of a finished touch.
package com.marshalchen.ultimaterecyclerview;

public enum ObservableScrollState {
    STOP, UP, DOWN
}
