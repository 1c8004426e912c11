/*
 * Builds a map from a binary resource chosen by a 1-based index into mapTable, which pairs each
 * data file name with a display name. load reads a header, the size in tiles and a tileset image
 * name. It then reads a list of decorative elements: type 0 sprites and the optional yun.bin layer
 * go to the caller's MapView, while type 1 animated and type 2 static sprites go to the map's own
 * Layer. Last come up to three grids of tile numbers. The instance keeps the index for getName and
 * the map size in pixels, at 16 pixels per tile.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class GameMap
{
	/**
	 * 1-based position in mapTable, set by load and read by getName.
	 */
	private int mapIndex;
	public Layer tiles;
	/**
	 * Map size in pixels: tile count shifted left by 4, so a map 40 tiles wide is 640 pixels.
	 */
	protected int pixelWidth;
	protected int pixelHeight;
	/**
	 * Rows of {data file under /res/map/data/, display name}; row idx-1 serves map idx, and
	 * several rows share one data file under different names.
	 */
	private static String[][] mapTable = {{
"chuxiangdadian.bin","楚湘仙宗大殿"}, {
"xianduo.bin","楚湘仙宗"}, {
"qitiantai.bin","启天台"},  {
"shangjiao.bin","山脚"}, {
"houshang.bin","后山"}, {
"houshangmidao1.bin","后山密道一"}, {
"houshangmidao2.bin","后山密道二"}, {
"kunlunjiaodi.bin","昆仑脚底"}, {
"kunlunxueshang.bin","昆仑雪山"}, {
"kunlunjueding.bin","昆仑绝顶"}, {
"xikunlunjiaodi.bin","西昆仑脚底"}, {
"xikunlunxueshang1.bin","西昆仑雪山一"},  {
"xikunlunjueding.bin","西昆仑绝顶"},  {
"mingtianbei.bin","闵天碑"},  {
"wushanghangci.bin","无上寒池"},  {
"tianquanlu.bin","天泉路"}, {
"qilingya.bin","麒麟崖"}, {
"xiepusamiao.bin","邪菩萨庙"}, {
"xiepusata1.bin","邪菩萨塔一"}, {
"daxiongbaodian.bin","大雄宝殿"}, {
"mochougu.bin","莫愁谷"}, {
"mochougushilei.bin","莫愁谷室内"}, {
"wohucheng.bin","卧虎城"}, {
"dizifang.bin","弟子房"}, {
"liuyundian.bin","流云殿"}, {
"xiepusata2.bin","邪菩萨塔二"}, {
"xiepusata1.bin","邪菩萨塔三"}, {
"xiepusata2.bin","邪菩萨塔四"}, {
"ruhuaju.bin","如花民居"}, {
"dizifang.bin","唐掌柜屋"}, {
"haozhemingju.bin","黄浩泽民居"}, {
"liuyundian.bin","酒楼"}, {
"houshangmidao1.bin","碧落玄黄洞一"}, {
"houshangmidao2.bin","碧落玄黄洞二"}, {
"xikunlunxueshang2.bin","西昆仑雪山二"}, {
"xiaoditu.bin","小地图"}, {
"shijieditu.bin","世界地图"},  {
"xikunlunjiaodi.bin","昆仑山麓"},  {
"mingtianbei.bin","羽毛层"},  {
"mingtianbei.bin","大凶层"},  {
"mingtianbei.bin","再凶层"},  {
"mingtianbei.bin","无声层"},  {
"mingtianbei.bin","嗜血层"},  {
"mingtianbei.bin","石化层"},  {
"mingtianbei.bin","血色修道院"},  {
"mingtianbei.bin","时光之穴"},  {
"mingtianbei.bin","无限佛光"},  {
"mingtianbei.bin","太阳井"},  {
"mingtianbei.bin","曙光泊岸"}};//场景名字表
	/**
	 * Type 1 animated elements in load order, counted by elementCount; the constructor allocates
	 * 17 slots.
	 */
	public AnimatedSprite[] elements;
	private int elementCount;
	/**
	 * Names per element type: row 0 for static sprites added to the map view, row 1 for animated
	 * sprites, row 2 for static sprites on the tile layer; the index read from the file selects
	 * the column.
	 */
	private final String[][] elementNames={{"wuDing","tingDing","ta"},{"hudieA","denglong","huopen","luoye","dengzhu","qizhi","yuA","denglongzhu","huomiao","mao","zoudongdemao","yuB","hudieB"},{"fangzi","qitiantai","mofangzi","pingfeng"}};

	private GameMap()
	{
		this.elements = new AnimatedSprite[17];
	}

	/**
	 * Fields are read in a fixed order, so any change to the file layout must be matched here; any
	 * IOException, including a missing file, is printed and turned into a null return that callers
	 * must check for.
	 */
	public static final GameMap load(int idx,
			MapView baseMapView) {
		try {
			// The stream only tests that the resource exists; the bytes are then read again
			// through MathUtil.loadBytes from the same path.
			InputStream is;
			if ((is = GameMap.class.getResourceAsStream(
					(new StringBuffer()).append("/res/map/data/")
							.append(GameMap.mapTable[idx - 1][0]).toString())) == null) {
				throw new IOException("该文件不存在!");
			}
			byte[] buf;
			buf = MathUtil.loadBytes("/res/map/data/" + GameMap.mapTable[idx - 1][0]);
			is.close();
			ByteArrayInputStream bais;
			final DataInputStream dis = new DataInputStream(bais = new ByteArrayInputStream(buf));
			final GameMap instance = new GameMap();
			// The header byte and string are read only to move past them; skipping either would
			// shift every later field.
			dis.readByte();
			instance.mapIndex = idx;
			dis.readUTF();
			// Size in tiles; it sizes the Layer, the tile grids and the pixel size.
			final short width = dis.readShort();
			final short height = dis.readShort();
			final Image img = Image.createImage(new StringBuffer().append("/res/map/image/")
					.append(dis.readUTF()).toString());
			instance.tiles = new Layer(width, height, img);
			// Each element record holds type, coordinate kind, x and y stored with 500 added, a
			// flip flag and a column into elementNames.
			for (byte count = dis.readByte(), element = 0; element < count; ++element) {
				final byte elementType = dis.readByte();
				final byte coordType = dis.readByte();
				// A stored 520 gives x = 20; with coordType 1 that becomes 20 << 4 = 320 pixels.
				final int x = dis.readShort() - 500;
				final int y = dis.readShort() - 500;
				final boolean flip = dis.readBoolean();
				final short idx2 = dis.readShort();
				int posX = x;
				int posY = y;

				// coordType 1: position given in 16px tiles
				if (coordType == 1) {
					posX = x << 4;
					posY = y << 4;
				}
				Sprite el;
				switch (elementType) {
				case 0: {
					final Image resultImg = MathUtil.loadImage((new StringBuffer())
							.append("/res/map/element/")
							.append(instance.elementNames[elementType][idx2]).append(".png").toString());
					(el = new Sprite(resultImg,
							resultImg.getWidth(), resultImg.getHeight())).setPosition(posX, posY);
					// Type 0 sprites go to the map view rather than the tile layer.
					baseMapView
							.addSprite(el);
					// A flipped element adds a second copy with transform 2, placed one sprite
					// width to the right of the first.
					if (flip) {
						(el = new Sprite(resultImg,
								resultImg.getWidth(), resultImg.getHeight())).setTransform(2);
						el.setPosition(posX
								+ el.getWidth(), posY);
						baseMapView
								.addSprite(el);
					}
					continue;
				}
				case 1: {
					Image img2;
					// yuB and hudieB reuse the yuA and hudieA images but still load their own
					// .andyliu data.
					if (instance.elementNames[elementType][idx2].equals("yuB")) {
						img2 = MathUtil.loadImage((new StringBuffer())
								.append("/res/map/element/").append("yuA").append(".png").toString());
					} else {
						if (instance.elementNames[elementType][idx2].equals("hudieB")) {
							img2 = MathUtil.loadImage((new StringBuffer())
									.append("/res/map/element/").append("hudieA")
									.append(".png").toString());
						} else {
							img2 = MathUtil.loadImage((new StringBuffer())
									.append("/res/map/element/")
									.append(instance.elementNames[elementType][idx2])
									.append(".png").toString());
						}
					}
					final AnimatedSprite animSprite = new AnimatedSprite(new StringBuffer()
							.append("/res/map/element/").append(instance.elementNames[elementType][idx2])
							.append(".andyliu").toString(),
							img2);
					animSprite.setPosition(posX, posY);
					// kind records the element's column in the animated-name row.
					animSprite.kind = idx2;
					// For denglongzhu, the gap between getDefaultY(0, 0) and getPosY() is
					// subtracted from the y position.
					if (instance.elementNames[elementType][idx2].equals("denglongzhu")) {
						animSprite
								.setPosition(posX, posY
										- (animSprite.getDefaultY(0, 0) - animSprite
												.getPosY()));
					}
					// Animated elements are kept both in elements and on the tile layer.
					instance.elements[instance.elementCount++] = animSprite;
					instance.tiles.addAnimated(animSprite, true);
					continue;
				}
				case 2: {
					final Image elementImg = MathUtil.loadImage((new StringBuffer())
							.append("/res/map/element/")
							.append(instance.elementNames[elementType][idx2]).append(".png").toString());
					(el = new Sprite(elementImg,
							elementImg.getWidth(), elementImg.getHeight())).setPosition(posX, posY);
					instance.tiles.add(el);
					if (flip) {
						(el = new Sprite(elementImg,
								elementImg.getWidth(), elementImg.getHeight())).setTransform(2);
						el.setPosition(posX
								+ el.getWidth(), posY);
						instance.tiles.add(el);
					}
					continue;
				}
				default: {
					continue;
				}
				}
			}
			// A true flag adds the yun.bin layer to the map view.
			if (dis.readBoolean()) {
				baseMapView
						.addLayer(MathUtil.loadBytes("/res/map/data/yun.bin"));
			}
			// layer1 and layer2 are always allocated, and layer3 only when more than two layers
			// are declared; the grids are read one after another, each row by row.
			final byte layerCount = dis.readByte();
			final short[][] layer1 = new short[height][width];
			final short[][] layer2 = new short[height][width];
			final short[][] layer3 = (layerCount > 2) ? new short[height][width] : null;
			for (byte layer = 0; layer < layerCount; ++layer) {
				for (int j = 0; j < height; ++j) {
					for (int k = 0; k < width; ++k) {
						switch (layer) {
						case 0: {
							layer1[j][k] = dis.readShort();
							break;
						}
						case 1: {
							layer2[j][k] = dis.readShort();
							break;
						}
						case 2: {
							layer3[j][k] = dis.readShort();
							break;
						}
						}
					}
				}
			}
			// File order maps to layer ids 1, 3 and 2, so the second grid gets id 3 and the third
			// gets id 2.
			instance.tiles.setLayerData(layer1, (byte) 1);
			instance.tiles.setLayerData(layer2, (byte) 3);
			if (layer3 != null) {
				instance.tiles.setLayerData(layer3, (byte) 2);
			}
			instance.pixelWidth = width << 4;
			instance.pixelHeight = height << 4;
			dis.close();
			bais.close();
			Runtime.getRuntime().gc();
			return instance;
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Uses the same 1-based index that load stored.
	 */
	public final String getName() {
		return GameMap.mapTable[this.mapIndex - 1][1];
	}
}
