/*
 * Mutable holder that pairs an int code or a boolean flag with an optional label and an untyped
 * payload. Each constructor sets either code or enabled, and the other keeps its default of 0 or
 * false. Every field can be read and replaced through plain getters and setters.
 */
package com.bratavio.platform.utils;

public class ValueHolder
{
  private int code;
  private boolean enabled;
  private String label;
  private Object payload;
  private boolean dirty = false;
  
  /**
   * This path leaves enabled false; the boolean constructors leave code at 0.
   */
  public ValueHolder(int code, String label, Object payload)
  {
    this.code = code;
    this.label = label;
    this.payload = payload;
  }
  public ValueHolder(boolean enabled, String label, Object payload)
  {
    this.enabled = enabled;
    this.label = label;
    this.payload = payload;
  }
  /**
   * Delegates to the boolean constructor, so the result has code 0, enabled false, and a null
   * label and payload.
   */
  public ValueHolder()
  {
    this(false, null, null);
  }
  public ValueHolder(boolean enabled)
  {
    this(enabled, null, null);
  }
  public ValueHolder(String label)
  {
    this(false, label, null);
  }
  public ValueHolder(boolean enabled, Object payload)
  {
    this(enabled, null, payload);
  }
  public ValueHolder(int code)
  {
    this(code, null, null);
  }
  public ValueHolder(int code, String label)
  {
    this(code, label, null);
  }
  public boolean isEnabled()
  {
    return this.enabled;
  }
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
  public String getLabel()
  {
    return this.label;
  }
  public void setLabel(String label)
  {
    this.label = label;
  }
  public Object getPayload()
  {
    return this.payload;
  }
  public void setPayload(Object payload)
  {
    this.payload = payload;
  }
  public int getCode()
  {
    return this.code;
  }
  public void setCode(int code)
  {
    this.code = code;
  }
}
