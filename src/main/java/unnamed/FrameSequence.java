/*
 * Holds an animation as an array of texture regions, with a default offset and frame interval. One
 * constructor loads numbered PNG frames from a directory. The other takes frame ids and creates an
 * equally long region array whose entries start as null.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class FrameSequence {
   public int[] frameIds = new int[0];
   public TextureRegion[] regions = new TextureRegion[0];
   public int offsetX = -30;
   public int offsetY = 20;
   public int frameInterval = 60;
   public int frameCount;

   public FrameSequence(String path) throws FileNotFoundException {
      File f = new File(path);
      ArrayList images = new ArrayList();
      int i = 0;
      int frameFiles = 0;
      // Counting only names like 0.png or 12.png sets how many frames the loop below must load;
      // listFiles returns null when path is not a directory, which throws here.
      for (File file : f.listFiles()) {
         if (file.getName().matches("(?i)(0|[1-9][0-9]*)\\.png")) {
            ++frameFiles;
         }
      }

      // frames are numbered 0.png, 1.png, ...; gaps in the numbering are skipped
      for (int j = 0; i < frameFiles; ++j) {
         // Paths are joined with a backslash. j scans numbers while i counts loaded frames, so
         // with files 0.png and 2.png, j runs 0 to 2 and two regions are loaded.
         if ((new File(path + "\\" + j + ".png")).exists()) {
            PacketReader reader = new PacketReader(new FileInputStream(path + "\\" + j + ".png"));
            byte[] bytes = reader.readRemaining();
            int len = bytes.length;
            ImageData data = ImageData.fromBytes(bytes);
            images.add(new TextureRegion(data.getTexture()));
            // Removing the image from expiringObjects keeps GameScreen's ten-second cleanup from
            // disposing the texture this region draws from.
            GameScreen.expiringObjects.remove(data);
            ++i;
         }
      }

      this.regions = (TextureRegion[]) images.toArray(new TextureRegion[images.size()]);
   }

   public FrameSequence(int... data) {
      this.frameIds = data;
      this.regions = new TextureRegion[data.length];
   }
}
