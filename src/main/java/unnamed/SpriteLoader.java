/*
 * Reads a binary sprite description from a class-path resource into a Sprite's region, frame-data
 * and frame tables, then attaches the sheet image and makes the sprite visible. DataInputStream
 * reads big-endian ints and bytes in a fixed order: header, version byte, byte-order byte,
 * regions, frame-data blocks, then frames. Any failure, such as a missing resource or a short
 * file, is printed and swallowed, leaving the sprite with whatever was filled in so far.
 * unloadSprite drops these tables and the image again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * SPRITEX文件加载器
 */
public abstract class SpriteLoader {
    public static final void loadSprite(Sprite s, String resourcePath, Image sheet) {
        try {
            // Paths starting with "/" resolve from the class path root.
            InputStream inputStream = SpriteLoader.class.getResourceAsStream(resourcePath);
            DataInputStream dataInputStream = new DataInputStream(inputStream);

            int headerSprx = dataInputStream.readInt();
            if (headerSprx != 1397772888) { //0x53505258 => SPRX
                throw new Exception("invalid SpriteX format\n");
            }
            if (dataInputStream.readByte() != 33) { //0x21 版本号
                throw new Exception("version no matching\n");
            }
            if (dataInputStream.readByte() != 1) { //0x01 字节序
                throw new Exception("byte sequence error\n");
            }
            s.regionCount = dataInputStream.readInt();
            // Each region takes four ints in file order.
            s.regions = new int[s.regionCount][4];
            for (int i = 0; i < s.regionCount; i++) {
                s.regions[i][0] = dataInputStream.readInt();
                s.regions[i][1] = dataInputStream.readInt();
                s.regions[i][2] = dataInputStream.readInt();
                s.regions[i][3] = dataInputStream.readInt();
            }
            //帧数据
            s.totalFrames = dataInputStream.readInt(); //帧数据个数
            // totalFrames sizes this frame-data table; frameCount below sizes the separate frames
            // table.
            s.frameData = new int[s.totalFrames][];
            for (int i = 0; i < s.totalFrames; i++) {
                int partCount = dataInputStream.readInt();
                int boxCount = dataInputStream.readInt();
                int pairCount = dataInputStream.readInt();
                // Example: 2 parts, 1 box and 3 pairs give 8 + 8 + 4 + 6 = 26 ints. Slot 0 holds the
                // length, 1..3 the counts, 4..7 four header ints, then the parts, boxes and pairs
                // in that order.
                int arraySize = 8 + partCount * 4 + boxCount * 4 + pairCount * 2;  //帧数据数组大小
                s.frameData[i] = new int[arraySize];
                s.frameData[i][0] = arraySize;
                s.frameData[i][1] = partCount;
                s.frameData[i][2] = boxCount;
                s.frameData[i][3] = pairCount;
                s.frameData[i][4] = dataInputStream.readInt();
                s.frameData[i][5] = dataInputStream.readInt();
                s.frameData[i][6] = dataInputStream.readInt();
                s.frameData[i][7] = dataInputStream.readInt();
                // index runs past the eight fixed slots, and the three loops fill the array
                // exactly to arraySize.
                int index = 8;  //写入位置
                int i2;
                for (i2 = 0; i2 < partCount; i2++) {
                    //每次读4个int
                    s.frameData[i][index + 0] = dataInputStream.readInt();
                    s.frameData[i][index + 1] = dataInputStream.readInt();
                    s.frameData[i][index + 2] = dataInputStream.readInt();
                    s.frameData[i][index + 3] = dataInputStream.readInt();
                    index += 4;
                }
                for (i2 = 0; i2 < boxCount; i2++) {
                    //每次读4个int
                    s.frameData[i][index + 0] = dataInputStream.readInt();
                    s.frameData[i][index + 1] = dataInputStream.readInt();
                    s.frameData[i][index + 2] = dataInputStream.readInt();
                    s.frameData[i][index + 3] = dataInputStream.readInt();
                    index += 4;
                }
                for (i2 = 0; i2 < pairCount; i2++) {
                    //每次读2个int
                    s.frameData[i][index + 0] = dataInputStream.readInt();
                    s.frameData[i][index + 1] = dataInputStream.readInt();
                    index += 2;
                }
            }

            s.frameCount = dataInputStream.readInt();  //帧的数量
            s.frames = new int[s.frameCount][];
            for (int i = 0; i < s.frameCount; i++) {
                int entryCount = dataInputStream.readInt();
                int timed;
                int arraySize;
                // A flag byte of 1 means two ints per entry and any other value one int: 3 entries
                // give 4 + 6 = 10 slots with the flag, or 7 without.
                if ((timed = dataInputStream.readByte()) == 1) {
                    arraySize = 4 + entryCount * 2;
                } else {
                    arraySize = 4 + entryCount;
                }

                s.frames[i] = new int[arraySize];
                // Slot 0 holds the length, 1 the entry count, 2 the flag and 3 one more header
                // int; the entries start at slot 4.
                s.frames[i][0] = arraySize;
                s.frames[i][1] = entryCount;
                s.frames[i][2] = timed;
                s.frames[i][3] = dataInputStream.readInt();

                int k = 4;
                if (timed == 1) {
                    for (int i2 = 0; i2 < entryCount; i2++) {
                        s.frames[i][k] = dataInputStream.readInt();
                        s.frames[i][k + 1] = dataInputStream.readInt();
                        k += 2;
                    }
                } else {
                    for (int i2 = 0; i2 < entryCount; i2++) {
                        s.frames[i][k] = dataInputStream.readInt();
                        k++;
                    }
                }
            }
            // The image is attached only after every table has been read, so a parse error leaves
            // the sprite without it.
            s.assignImage(sheet);  //组装好图片
            s.visible = true; //设置精灵可见
            s.hidden = false; //设置精灵不隐藏
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void unloadSprite(Sprite s) {
        // Tables and image are released and the sprite marked hidden; a later loadSprite fills it
        // again and clears hidden. System.gc only requests a collection.
        s.frames = null;
        s.image = null;
        s.frameData = null;
        s.regions = null;
        s.hidden = true;
        System.gc();
    }
}
