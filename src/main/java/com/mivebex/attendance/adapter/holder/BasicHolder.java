package com.mivebex.attendance.adapter.holder;

/**
 * Common base of the row holders stored as a row's tag. Adapters with several row layouts read the
 * tag as a BasicHolder and cast it to the holder of the row's type.
 */
public class BasicHolder {
}
