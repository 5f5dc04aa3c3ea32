/*
 * Describes one region of a sprite image and draws it with Graphics.drawRegion, passing the flip
 * flags straight through as the transform. readFrame fills the fields from ten shorts, and
 * loadImages points a set of frames at one shared image. draw shifts the anchor by the offset,
 * corrected for the transform.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteFrame extends RenderBase {
   public short offsetX;
   public short offsetY;
   public short width;
   public short height;
   public short clipX;
   public short clipY;
   public short flags;
   public short delay;
   public Image image;
   public short srcX;
   public short srcY;

   public static boolean isTransposed(int flags) {
      return (flags & 4) != 0;
   }

   /**
    * Corner offset after the transform: bit 4 swaps the axes, then a set mirror bit puts the far
    * edge at the origin, so offsetX -3 and width 8 with bit 2 give -5.
    */
   private int getOffsetX(int flags) {
      if((flags & 4) != 0) {
          return (flags & 1) == 0 ? this.offsetY : -(this.offsetY + this.height);
      }

       return (flags & 2) == 0 ? this.offsetX : -(this.offsetX + this.width);
   }

   private int getOffsetY(int flags) {
      if((flags & 4) != 0) {
          return (flags & 2) == 0 ? this.offsetX : -(this.offsetX + this.width);
      }

       return (flags & 1) == 0 ? this.offsetY : -(this.offsetY + this.height);
   }

   public final void draw(Graphics g, int x, int y, int flags) {
      x += this.getOffsetX(flags);
      y += this.getOffsetY(flags);
      // Zero-size regions are skipped; anchor 20 is TOP|LEFT, so x and y mark the region's
      // top-left corner.
      if(this.width > 0 && this.height > 0) {
         g.drawRegion(this.image, this.srcX, this.srcY, this.width, this.height, flags, x, y, 20);
      }

   }

   public static void loadImages(SpriteFrame[] frames, int index, byte[] source) {
      Image image = Resources.loadImage(index, source);

      // Every frame in the array gets the same Image instance.
      for(int i = 0; i < frames.length; ++i) {
         frames[i].image = image;
      }

   }

   public final void readFrame(short[] src) {
      this.offsetX = src[0];
      this.offsetY = src[1];
      this.srcX = src[2];
      this.srcY = src[3];
      this.width = src[4];
      this.height = src[5];
      this.clipX = src[6];
      this.clipY = src[7];
      // Bit 15 is cleared.
      this.flags = (short)(src[8] & 32767);
      this.delay = src[9];
   }
}
