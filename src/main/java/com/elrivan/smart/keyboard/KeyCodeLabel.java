/*
 * Immutable pair of a key code and its display label, used as the pool entries the shuffle
 * keyboard draws from when it relabels keys.
 */
package com.elrivan.smart.keyboard;

public final class KeyCodeLabel {

  private Integer code;
  private String label;

  public KeyCodeLabel(Integer code, String label) {
    this.code = code;
    this.label = label;
  }

  /**
   * ASCII code.
   */
  public final Integer getCode() {
    return code;
  }

  /**
   * Displayed text on a key.
   */
  public final String getLabel() {
    return label;
  }
}
