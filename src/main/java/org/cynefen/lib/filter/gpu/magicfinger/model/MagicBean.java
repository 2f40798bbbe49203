/*
 * Holds the settings of one particle effect, such as icon and image names, grid rows and columns,
 * size, duration, motion and rotation. loadConfig builds an instance from a JSON asset using the
 * key names in MagicConfig, with getStringFromAsset supplying the text. Instances are copied with
 * clone or sent between components as Parcelable, and the Parcel constructor and writeToParcel
 * must handle the fields in the same order, since a Parcel carries no field names.
 */
package org.cynefen.lib.filter.gpu.magicfinger.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicBean implements Cloneable, Parcelable {
  private static final String TAG = "MagicBean";

  protected String iconPath;
  protected String imageName;
  protected String magicName;
  protected int width;
  protected int height;
  protected int row; //行数
  protected int column;//列数
  protected long duration; //持续的时间
  protected float x, y; //坐标
  protected float speedX, speedY; //速度
  protected float accSpeedX, accSpeedY; //加速度
  protected float rotation; //角度
  protected float rotationSpeed; //角速度
  /**
   * Neither loadConfig nor log touches color; it is set only through its accessors and the Parcel.
   */
  protected int color;
  /**
   * Defaults to 1 for beans made with the no-arg constructor; loadConfig overwrites it from the
   * config.
   */
  private int particleCount = 1;

  /**
   * Required by Parcelable; rebuilds beans through the protected Parcel constructor.
   */
  public static final Creator<MagicBean> CREATOR = new Creator<MagicBean>() {
    @Override public MagicBean createFromParcel(Parcel in) {
      return new MagicBean(in);
    }

    @Override public MagicBean[] newArray(int size) {
      return new MagicBean[size];
    }
  };

  /**
   * Leaves every field at its Java default except particleCount, which starts at 1.
   */
  public MagicBean() {

  }

  /**
   * Reads in exactly the order writeToParcel writes; a new field has to be added at the same
   * position in both.
   */
  protected MagicBean(Parcel in) {
    iconPath = in.readString();
    imageName = in.readString();
    magicName = in.readString();
    width = in.readInt();
    height = in.readInt();
    row = in.readInt();
    column = in.readInt();
    duration = in.readLong();
    x = in.readFloat();
    y = in.readFloat();
    speedX = in.readFloat();
    speedY = in.readFloat();
    accSpeedX = in.readFloat();
    accSpeedY = in.readFloat();
    rotation = in.readFloat();
    rotationSpeed = in.readFloat();
    color = in.readInt();
    particleCount = in.readInt();
  }

  public String getIconPath() {
    return iconPath;
  }

  public void setIconPath(String iconPath) {
    this.iconPath = iconPath;
  }

  public String getImageName() {
    return imageName;
  }

  public void setImageName(String imageName) {
    this.imageName = imageName;
  }

  public String getMagicName() {
    return magicName;
  }

  public void setMagicName(String magicName) {
    this.magicName = magicName;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public int getRow() {
    return row;
  }

  public void setRow(int row) {
    this.row = row;
  }

  public int getColumn() {
    return column;
  }

  public void setColumn(int column) {
    this.column = column;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public float getX() {
    return x;
  }

  public void setX(float x) {
    this.x = x;
  }

  public float getY() {
    return y;
  }

  public void setY(float y) {
    this.y = y;
  }

  public float getSpeedX() {
    return speedX;
  }

  public void setSpeedX(float speedX) {
    this.speedX = speedX;
  }

  public float getSpeedY() {
    return speedY;
  }

  public void setSpeedY(float speedY) {
    this.speedY = speedY;
  }

  public float getAccSpeedX() {
    return accSpeedX;
  }

  public void setAccSpeedX(float accSpeedX) {
    this.accSpeedX = accSpeedX;
  }

  public float getAccSpeedY() {
    return accSpeedY;
  }

  public void setAccSpeedY(float accSpeedY) {
    this.accSpeedY = accSpeedY;
  }

  public float getRotation() {
    return rotation;
  }

  public void setRotation(float rotation) {
    this.rotation = rotation;
  }

  public float getRotationSpeed() {
    return rotationSpeed;
  }

  public void setRotationSpeed(float rotationSpeed) {
    this.rotationSpeed = rotationSpeed;
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public void setParticleCount(int particleCount) {
    this.particleCount = particleCount;
  }

  public int getParticleCount() {
    return particleCount;
  }

  //加载配置
  public static MagicBean loadConfig(Context context,String rootPath, String path, String fileName) {
    // Returns null on an empty path or fileName, unreadable JSON, or any missing key, since each
    // field uses getString, which throws for absent keys. A non-numeric value throws
    // NumberFormatException, which is not caught here and reaches the caller. x, y and color are
    // not read and stay 0.
    if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
      Log.i("uu---", "path--" + path);
      return null;
    }
    // the config is read from path, the icon is resolved under rootPath + path
    String iconDir = rootPath + path;
    JSONObject jsonObject;
    try {
      // The config is path + fileName inside assets, e.g. path a/ and fileName c.json read
      // a/c.json.
      jsonObject = new JSONObject(getStringFromAsset(context,path + fileName));
      Log.i("uu---", "jsonObject--" + jsonObject);
      Log.i("uu1---", "jsonObject--" + path + fileName);
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
    // A failure midway returns null, so a partly filled bean is never handed out.
    MagicBean config = new MagicBean();
    try {
      config.setMagicName(jsonObject.getString(MagicConfig.MAGIC_NAME));
      Log.i("uii---", "res.getIconPath()---bb--" + path + iconDir+ jsonObject.getString(MagicConfig.ICON_NAME));
      // Only the icon gets rootPath in front: rootPath r/, path a/ and icon i.png give r/a/i.png,
      // while the image name is prefixed with a/ alone.
      config.setIconPath(iconDir + jsonObject.getString(MagicConfig.ICON_NAME));
      config.setImageName(path + jsonObject.getString(MagicConfig.IMAGE_NAME));
      config.setWidth(Integer.parseInt(jsonObject.getString(MagicConfig.WIDTH)));
      config.setHeight(Integer.parseInt(jsonObject.getString(MagicConfig.HEIGHT)));
      // The row count is read from the JSON key raw, not row.
      config.setRow(Integer.parseInt(jsonObject.getString(MagicConfig.RAW)));
      config.setColumn(Integer.parseInt(jsonObject.getString(MagicConfig.COLUMN)));
      // Long.parseLong accepts values beyond int range.
      config.setDuration(Long.parseLong(jsonObject.getString(MagicConfig.DURATION)));
      config.setSpeedX(Float.parseFloat(jsonObject.getString(MagicConfig.SPEED_X)));
      config.setSpeedY(Float.parseFloat(jsonObject.getString(MagicConfig.SPEED_Y)));
      config.setAccSpeedX(Float.parseFloat(jsonObject.getString(MagicConfig.ACC_SPEED_X)));
      config.setAccSpeedY(Float.parseFloat(jsonObject.getString(MagicConfig.ACC_SPEED_Y)));
      config.setRotation(Float.parseFloat(jsonObject.getString(MagicConfig.ROTATION)));
      config.setRotationSpeed(Float.parseFloat(jsonObject.getString(MagicConfig.ROTATION_SPEED)));
      // A config without particleCount fails the whole load, although the field itself defaults to
      // 1.
      config.setParticleCount(Integer.parseInt(jsonObject.getString(MagicConfig.PARTICLE_COUNT)));
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
    return config;
  }

  /**
   * Shallow copy through Object.clone; the fields declared here are primitives and immutable
   * Strings, so the copy shares no mutable state with the original.
   */
  @Override public MagicBean clone() throws CloneNotSupportedException {
    return (MagicBean) super.clone();
  }

  /**
   * 0 because the bean writes no file descriptors.
   */
  @Override public int describeContents() {
    return 0;
  }

  /**
   * This order defines the layout that MagicBean(Parcel) reads back.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(iconPath);
    dest.writeString(imageName);
    dest.writeString(magicName);
    dest.writeInt(width);
    dest.writeInt(height);
    dest.writeInt(row);
    dest.writeInt(column);
    dest.writeLong(duration);
    dest.writeFloat(x);
    dest.writeFloat(y);
    dest.writeFloat(speedX);
    dest.writeFloat(speedY);
    dest.writeFloat(accSpeedX);
    dest.writeFloat(accSpeedY);
    dest.writeFloat(rotation);
    dest.writeFloat(rotationSpeed);
    dest.writeInt(color);
    dest.writeInt(particleCount);
  }

  /**
   * MagicBean属性名字
   */
  static class MagicConfig {
    /**
     * Key names looked up by loadConfig; each maps to the field of the same name except RAW, which
     * fills row.
     */
    final static String ICON_NAME = "iconName";
    final static String IMAGE_NAME = "imageName";
    final static String MAGIC_NAME = "magicName";
    static final String WIDTH = "width";
    static final String HEIGHT = "height";
    static final String RAW = "raw";
    static final String COLUMN = "column";
    static final String DURATION = "duration";
    static final String SPEED_X = "speedX";
    static final String SPEED_Y = "speedY";
    static final String ACC_SPEED_X = "accSpeedX";
    static final String ACC_SPEED_Y = "accSpeedY";
    static final String ROTATION = "rotation";
    static final String ROTATION_SPEED = "rotationSpeed";
    static final String PARTICLE_COUNT = "particleCount";
  }

  /**
   * Same loader as MagicResManager.getStringFromAsset: null for an empty name or null context,
   * partial or empty text on a read error.
   */
  public static String getStringFromAsset(Context context, String filename) {
    if (TextUtils.isEmpty(filename) || context == null) return null;
    StringBuilder content = new StringBuilder();
    InputStream ins = null;
    try {
      ins = context.getResources().getAssets().open(filename);
      int size;
      char[] buffer = new char[1024];
      Reader reader = new InputStreamReader(ins, "UTF-8");
      while ((size = reader.read(buffer, 0, buffer.length)) >= 0) {
        content.append(buffer, 0, size);
      }
    } catch (IOException e) {
      e.printStackTrace();
      if (ins != null) {
        try {
          ins.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
    } finally {
      if (ins != null) {
        try {
          ins.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return content.toString();
  }

  /**
   * Writes the fields to the log under TAG; x, y and color are not printed.
   */
  public void log(){
    Log.i(TAG,"magicName : " + magicName);
    Log.i(TAG,"iconName : " + iconPath);
    Log.i(TAG,"imageName : " + imageName);
    Log.i(TAG,"width : " + width);
    Log.i(TAG,"height : " + height);
    Log.i(TAG,"raw : " + row);
    Log.i(TAG,"column : " + column);
    Log.i(TAG,"duration : " + duration);
    Log.i(TAG,"speedX : " + speedX);
    Log.i(TAG,"speedY : " + speedY);
    Log.i(TAG,"accSpeedX : " + accSpeedX);
    Log.i(TAG,"accSpeedY : " + accSpeedY);
    Log.i(TAG,"rotation : " + rotation);
    Log.i(TAG,"rotationSpeed : " + rotationSpeed);
    Log.i(TAG,"particleCount : " + particleCount);
  }
}
