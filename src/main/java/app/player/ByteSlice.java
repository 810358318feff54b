/*
 * Views a range of a byte array, with start inclusive and end exclusive, and supports copying into
 * a fresh array and a debug dump.
 */
package app.player;

public class ByteSlice {

  public byte[] data;
  public int start;
  public int end;

  public Object clone() throws CloneNotSupportedException {
    return this.copy();
  }

  /**
   * 无参构造
   */
  public ByteSlice(){
    this.data = null;
    this.start = 0;
    this.end = 0;
  }


  /**
   * 有参构造
   */
  public ByteSlice(byte[] arr, int s, int len) {
    this.data = arr;
    this.start = s;
    // end is exclusive: start 2 with length 3 gives end 5, covering indices 2 to 4.
    this.end = s + len;
  }

  /**
   * 拷贝当前ByteSlice 从start ~ end复制到新的ByteSlice 的开头
   */
  public ByteSlice copy (){
    // Stays null when there is no backing array, so copy() and clone() return null for an empty
    // slice.
    ByteSlice other = null;
    if(this.data != null){
      int len = length();
      other = new ByteSlice();
      other.data = new byte[len];
      other.start = 0;
      other.end = len;
      System.arraycopy(this.data, this.start, other.data, 0, len);
    }
    return other;
  }

  /**
   * 长度
   */
  public int length (){
    return this.end - this.start;
  }

  public String toString(){
    StringBuilder str = new StringBuilder();
    str.append("start pos:" + start + "  endPos:" + end + "  [");
    for (int i = start; i < end; i++) {
      str.append(data[i] + ",");
    }
    return str.append("]").toString();
  }
}
