/*
 * Builds a tree of widgets from an XML layout asset, then draws, animates, scrolls and searches
 * that tree. loadLayout reads the asset and hands the root element to parseNode, which fills this
 * widget and recursively builds a firstChild/nextSibling tree whose coordinates are relative to
 * each parent. Images come from the game's shared texture cache and fonts from its font list. Each
 * frame, update advances animations and draw renders through game.batch. A Stage set before
 * loading creates the widgets and gets callbacks.
 */
package com.b.sprite;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Widget
{
	/**
	 * Scroll offset added to position when drawing and hit testing; translateTree and advance
	 * change it, scaling each shift by the widget's own speeds.
	 */
	public float positionX, positionY;
	public String name;
	/**
	 * Integer copies of the layout position; width and height come from the layout, or else from
	 * the sprite, the animation frame or the measured text.
	 */
	public int x, y, height, width;
	public String text;
	
	/**
	 * When set, it creates each widget that parseNode makes and receives onLoaded and onDrawn; it
	 * has to be set before loadLayout for that to take effect.
	 */
	private Stage listener;
	/**
	 * Held in radians; the layout's rotate attribute is given in degrees.
	 */
	private float rotation;
	private Animation2 media;
	private float alpha = 1.0f;
	/**
	 * Set once the layout gives a non-zero size, so that setSprite and animation loading keep that
	 * size.
	 */
	private boolean hasWidth = false, hasHeight = false;
	/**
	 * Factors applied to scroll shifts and page offsets; each widget inherits them from its parent
	 * unless its node sets speed, xspeed or yspeed.
	 */
	private float xSpeed = 1.0f, ySpeed = 1.0f;
	
	public Texture sprite = null;
	private BitmapFont font = null;
	private int drawFlags = 0;
	private BlendMode blendMode = BlendMode.AlphaBlend;
	public boolean visible = true;
	/**
	 * offset, screenPos, bounds and tint are scratch objects reused on every draw, so drawing
	 * allocates nothing.
	 */
	private Vector2 offset = new Vector2();
	private Color tint = new Color(Color.WHITE);
	public boolean noOffset = false;
	private Rect bounds;
	private Vector2 screenPos = new Vector2();
	
	/**
	 * A widget's children are firstChild and that child's chain of nextSibling widgets.
	 */
	private Widget nextSibling = null;
	private Widget firstChild = null;
	public Vector2 position;
	
	public GameActivity game;
	
	public Widget(GameActivity game)
	{
		this.game = game;
		position = new Vector2();
		bounds = new Rect();
	}

	private void refreshLayout(Widget widget)
	{
		while (true)
		{
			if (widget.firstChild != null)
				widget.firstChild.refreshLayout(widget.firstChild);
			if (widget.nextSibling == null)
				break;
			widget = widget.nextSibling;
		}
	}

	/**
	 * Moves the tree so that the root's scroll offset becomes offsetX and offsetY. It first
	 * subtracts the root's old offset from every widget and then adds the new one, each step
	 * scaled by that widget's speed; the root's siblings move too. Example: root positionX 10,
	 * child xSpeed 0.5, offsetX 30: the root ends at 30, and the child moves by -5 and then +15, a
	 * net +10.
	 */
	public static void translateTree(Widget tree, float offsetX, float offsetY)
	{
		float undoX = -tree.positionX;
		float undoY = -tree.positionY;
		tree.positionX += undoX;
		tree.positionY += undoY;
		if (tree.firstChild != null)
			advance(tree.firstChild, undoX, undoY);
		if (tree.nextSibling != null)
			advance(tree.nextSibling, undoX, undoY);
		tree.positionX += offsetX;
		tree.positionY += offsetY;
		if (tree.firstChild != null)
			advance(tree.firstChild, offsetX, offsetY);
		if (tree.nextSibling != null)
			advance(tree.nextSibling, offsetX, offsetY);
	}

	/**
	 * Fills widget from one element and builds its subtree, with left and top being the parent's
	 * position. Attributes are read in a fixed order, so text is measured with the new font and
	 * page offsets use the final speeds. A non-numeric value in a number attribute throws, which
	 * ends the whole load in loadLayout's catch.
	 */
	private void parseNode(Widget widget, Node node, int left, int top, float xspeed, float yspeed)
	{
		String s = node.getNodeName();
		widget.xSpeed = xspeed;
		widget.ySpeed = yspeed;
		// Zero means the attribute is absent; a non-zero size is kept and wins over sprite and
		// animation sizes.
		widget.width = Animation2.getIntAttr(node, "width");
		if (widget.width != 0)
			widget.hasWidth = true;
		widget.height = Animation2.getIntAttr(node, "height");
		if (widget.height != 0)
			widget.hasHeight = true;
		String attrString;
		int fontSize;
		
		attrString = Animation2.getStringAttr(node, "visible");
		// Only a numeric 0 hides the widget; any other number leaves it visible.
		if (attrString.length() > 0 && Integer.parseInt(attrString) == 0)
			widget.visible = false;
		attrString = Animation2.getStringAttr(node, "fontsize");
		if (attrString.length() > 0)
			fontSize = Integer.parseInt(attrString);
		else
			fontSize = 0;
		
		// A name already in the cache's font list adds a reference to that font; otherwise the
		// font is loaded and registered with a count of 1. If loading fails, the widget has no
		// font.
		attrString = Animation2.getStringAttr(node, "font");
		if (attrString.length() > 0)
		{
			SpriteCache cache = game.textures;
			BitmapFont font = null;
			Iterator<FontEntry> item_it = cache.fonts.iterator();
			while (item_it.hasNext())
			{
				FontEntry entry = item_it.next();
				if (entry.name.equalsIgnoreCase(attrString))
				{
					entry.refCount++;
					font = entry.font;
					break;
				}
			}
			if (font == null)
			{
				font = BitmapFont.load(cache.game, cache, attrString);
				if (font != null)
				{
					FontEntry entry = new FontEntry(cache);
					entry.font = font;
					entry.name = attrString+"";
					entry.refCount = 1;
					cache.fonts.add(entry);
				}
			}

			widget.font = font;
			// This writes lineHeight on the font object that the cache shares, so every widget
			// using that font sees the new value.
			if (fontSize != 0 && font != null)
				widget.font.lineHeight = fontSize;
		}
		if (s.equalsIgnoreCase("image"))
		{
			attrString = Animation2.getStringAttr(node.getAttributes(), "source");
			if (attrString.length() > 0)
			{
				try
				{
					// Shares one texture per file name and adds a reference to it; an exception is
					// printed and leaves the widget without a sprite.
					widget.setSprite(game.textures.getTexture(attrString));
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			if (s.equalsIgnoreCase("media"))
			{
				attrString = Animation2.getStringAttr(node.getAttributes(), "source");
				if (attrString.length() > 0)
				{
					// Plays at the fps attribute; if the layout gave no size, the widget takes the
					// size of the current frame.
					Animation2 anim = new Animation2(widget.game);
					anim.loadFrames(attrString, Animation2.getIntAttr(node.getAttributes(), "fps"), -1);
					widget.media = anim;
					if (anim != null)
					{
						if (!widget.hasWidth)
							widget.width = anim.getCurrentFrame().widthPx;
						if (!widget.hasHeight)
							widget.height = anim.getCurrentFrame().heightPx;
					}
				}
			}
			else
			{
				// Loads another layout as this widget's first child, placed at widget.x and
				// widget.y with the inherited speeds, both taken before this node's own left, top
				// and speed values are applied further down.
				if (s.equalsIgnoreCase("include"))
				{
					attrString = Animation2.getStringAttr(node.getAttributes(), "source");
					if (attrString.length() > 0)
					{
						if (listener != null)
							widget.firstChild = listener.create(game);
						else
							widget.firstChild = new Widget(game);
						widget.firstChild.loadLayout(attrString, widget.x, widget.y, widget.xSpeed, widget.ySpeed);
					}
				}
			}
		}
		attrString = Animation2.getStringAttr(node.getAttributes(), "xspeed");
		if (attrString.length() > 0)
			widget.xSpeed = Float.parseFloat(attrString);

		// Only the value Add changes the blending; any other value keeps alpha blending.
		attrString = Animation2.getStringAttr(node.getAttributes(), "blitting");
		if (attrString.length() > 0)
		{
			if (attrString.equalsIgnoreCase("Add"))
				widget.blendMode = BlendMode.Additive;
		}
		
		widget.rotation = Animation2.getFloatAttribute(node.getAttributes(), "rotate");
		// Converts degrees to radians: 90 becomes about 1.571.
		if (widget.rotation != 0)
			widget.rotation *= (float) (Math.PI / 180);
		
		// Converts a percent to a fraction: alpha 50 gives 0.5.
		attrString = Animation2.getStringAttr(node.getAttributes(), "alpha");
		if (attrString.length() > 0)
			widget.alpha = Float.parseFloat(attrString)/100.0f;
		
		attrString = Animation2.getStringAttr(node.getAttributes(), "yspeed");
		if (attrString.length() > 0)
			widget.ySpeed = Float.parseFloat(attrString);
		
		// Read after xspeed and yspeed, so speed overrides both of them.
		attrString = Animation2.getStringAttr(node.getAttributes(), "speed");
		if (attrString.length() > 0)
		{
			widget.xSpeed = Float.parseFloat(attrString);
			widget.ySpeed = widget.xSpeed;
		}
		
		float offsetX, offsetY;
		
		// A page is 2048 units scaled by the widget's speed: pagex 1 with xSpeed 0.5 shifts the
		// widget by 1024.
		attrString = Animation2.getStringAttr(node.getAttributes(), "pagex");
		if (attrString.length() > 0)
			offsetX = Float.parseFloat(attrString)*2048.0f*widget.xSpeed;
		else
			offsetX = 0;
		
		attrString = Animation2.getStringAttr(node.getAttributes(), "pagey");
		if (attrString.length() > 0)
			offsetY = Float.parseFloat(attrString)*2048.0f*widget.ySpeed;
		else
			offsetY = 0;
		
		// The node's own offset plus the parent's position plus the page offset, truncated to int:
		// a parent at x 100 with left 10 and no page offset gives x 110.
		widget.position.y = widget.y = (int) (Animation2.getIntAttr(node, "top") + top + offsetY);
		widget.position.x = widget.x = (int) (Animation2.getIntAttr(node, "left") + left + offsetX);
		
		attrString = Animation2.getStringAttr(node.getAttributes(), "text");
		if (attrString.length() > 0)
			widget.setText(attrString);
		
		widget.name = Animation2.getStringAttr(node.getAttributes(), "name");
		// onLoaded runs after all of this node's attributes are applied but before any of its
		// child widgets exist.
		if (listener != null)
			listener.onLoaded(widget);
		// Children go under the deepest widget on the firstChild chain, so after an include they
		// hang below the included tree instead of replacing it.
		if (node.hasChildNodes())
		{
			Node child = node.getFirstChild();
			Widget deepest = widget;
			while (deepest.firstChild != null)
				deepest = deepest.firstChild;
			
			Widget current = null;
			if (child != null)
			{
				if (listener != null)
					deepest.firstChild = listener.create(game);
				else
					deepest.firstChild = new Widget(game);
				current = deepest.firstChild;
			}
			else
			{
				current = deepest;
			}
			
			NodeList children = node.getChildNodes();
			int childCount = children.getLength();
			// Each DOM child node, whatever its type, becomes one widget parsed against this
			// widget's final position and speeds; a new sibling is made only when another child
			// follows.
			for (int i = 1; child != null; i++)
			{
				parseNode(current, child, widget.x, widget.y, widget.xSpeed, widget.ySpeed);
				if (childCount > i)
				{
					try
					{
						child = children.item(i);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					if (listener != null)
						current.nextSibling = listener.create(game);
					else
						current.nextSibling = new Widget(game);
					current = current.nextSibling;
					continue;
				}
				break;
			}
		}
	}

	/**
	 * Advances every animation in this sibling chain and in each member's subtree, looping over
	 * siblings and recursing into children.
	 */
	private void updateMedia(float delta)
	{
		Widget widget = this;
		while (true)
		{
			if (widget.media != null)
				widget.media.advance(delta);
			if (widget.firstChild != null)
				widget.firstChild.updateMedia(delta);
			if (widget.nextSibling == null)
				break;
			widget = widget.nextSibling;
		}
	}

	/**
	 * Adds dx and dy, each scaled by a widget's own speed, to the scroll offset of this widget, of
	 * its later siblings and of all their descendants.
	 */
	private static void advance(Widget widget, float dx, float dy)
	{
		while (true)
		{
			widget.positionX += dx*widget.xSpeed;
			widget.positionY += dy*widget.ySpeed;
			if (widget.firstChild != null)
				advance(widget.firstChild, dx, dy);
			if (widget.nextSibling == null)
				break;
			widget = widget.nextSibling;
		}
	}

	/**
	 * Pre-order search through this widget, its subtree, and then each later sibling with its
	 * subtree; names compare ignoring case, and null or empty names never match. Returns null when
	 * nothing matches.
	 */
	private Widget findByName(String name)
	{
		Widget widget;
		for (widget = this; widget.name == null || widget.name.length() <= 0 || !widget.name.equalsIgnoreCase(name); widget = widget.nextSibling)
		{
			if (widget.firstChild != null)
			{
				Widget found = widget.firstChild.findByName(name);
				if (found != null)
					return found;
			}
			if (widget.nextSibling == null)
				return null;
		}
		return widget;
	}

	/**
	 * Advances this widget's animation and every animation below it, but not those of this
	 * widget's own siblings.
	 */
	public final void update(float delta)
	{
		if (media != null)
			media.advance(delta);
		if (firstChild != null)
			firstChild.updateMedia(delta);
	}

	public final void draw(Color color)
	{
		// Vertical culling: with a designHeight of 720, a sprite whose top is at 980 is skipped
		// because it is not below 976.
		if (sprite != null && visible && position.y+positionY < game.designHeight+256 && position.y + sprite.heightPx + positionY > -256)
		{
			tint.set(Color.WHITE);
			// Alpha sets all four channels to the same value: an alpha of 0.5 gives 127 in each.
			if (alpha != 1.0f)
				tint.red = tint.green = tint.blue = tint.alpha = (int)(alpha*255);
			// The channel-wise minimum lets the caller's color darken or fade the tint but never
			// brighten it.
			tint.takeMin(color);
			screenPos.x = position.x + positionX;
			screenPos.y = position.y + positionY;
			// The blend mode is switched only for a non-default widget and is reset right after
			// this piece is drawn.
			if (blendMode != BlendMode.AlphaBlend)
				game.batch.setBlendMode(blendMode);
			// By default the half-size offset is added to the draw position and passed to the
			// batch along with the rotation; noOffset draws with no such shift.
			if (!noOffset)
			{
				offset.x = sprite.halfWidth;
				offset.y = sprite.halfHeight;
			}
			else
			{
				offset.x = 0;
				offset.y = 0;
			}
			
			bounds.x = (int) (screenPos.x+offset.x);
			bounds.y = (int) (screenPos.y+offset.y);
			// The drawn size is the widget's width and height, not the texture's.
			bounds.height = height;
			bounds.width = width;
			
			game.batch.draw(sprite, bounds, null, tint, rotation, offset, drawFlags);
			if (blendMode != BlendMode.AlphaBlend)
				game.batch.resetBlendMode();
		}
		
		if (media != null && visible && position.y+positionY < game.designHeight+256 && position.y + media.getCurrentFrame().heightPx + positionY > -256)
		{
			tint.set(Color.WHITE);
			if (alpha != 1.0f)
				tint.red = tint.green = tint.blue = tint.alpha = (int)(alpha*255);
			tint.takeMin(color);
			
			if (blendMode != BlendMode.AlphaBlend)
				game.batch.setBlendMode(blendMode);
			if (!noOffset)
			{
				offset.x = media.getCurrentFrame().halfWidth;
				offset.y = media.getCurrentFrame().halfHeight;
			}
			else
			{
				offset.x = 0;
				offset.y = 0;
			}
			screenPos.x = position.x + positionX + offset.x;
			screenPos.y = position.y + positionY + offset.y;
			bounds.x = (int) screenPos.x;
			bounds.y = (int) screenPos.y;
			bounds.width = width;
			bounds.height = height;
			
			game.batch.draw(media.getCurrentFrame(), bounds, null, tint, rotation, offset, drawFlags);
			if (blendMode != BlendMode.AlphaBlend)
				game.batch.resetBlendMode();
		}

		// Text is drawn at the position without the offset and is not culled.
		if (text != null && visible && font != null)
		{
			tint.set(Color.WHITE);
			if (alpha != 1.0f)
				tint.red = tint.green = tint.blue = tint.alpha = (int)(alpha*255);
			tint.takeMin(color);
			screenPos.x = position.x + positionX;
			screenPos.y = position.y + positionY;
			if (blendMode != BlendMode.AlphaBlend)
				game.batch.setBlendMode(blendMode);
			game.batch.drawString(font, text, screenPos, tint);
			if (blendMode != BlendMode.AlphaBlend)
				game.batch.resetBlendMode();
		}
		// An invisible widget hides its whole subtree but not its siblings.
		if (firstChild != null && visible)
			firstChild.draw(color);
		if (nextSibling != null)
			nextSibling.draw(color);
		// This runs after the siblings have drawn, so within a chain the last sibling's callback
		// fires first.
		if (listener != null)
			listener.onDrawn(this, color);
	}

	/**
	 * Width and height follow the texture unless the layout fixed them; a null texture keeps the
	 * old size.
	 */
	public final void setSprite(Texture spr)
	{
		sprite = spr;
		if (spr != null)
		{
			if (!hasWidth)
				width = spr.widthPx;
			if (!hasHeight)
				height = spr.heightPx;
		}
	}

	/**
	 * Copies the values of pos, so later changes to pos do not move the widget; x and y get
	 * truncated copies.
	 */
	public final void setPosition(Vector2 pos)
	{
		position.x = pos.x;
		position.y = pos.y;
		x = (int) position.x;
		y = (int) position.y;
	}
	
	public final void setListener(Stage stage)
	{
		listener = stage;
	}

	/**
	 * A null string throws NullPointerException; with a font and non-empty text, the measured size
	 * replaces any layout size.
	 */
	public final void setText(String string)
	{
		text = string;
		if (text.length() > 0 && font != null)
		{
			Vector2 pos = font.measureString(string);
			width = (int) pos.x;
			height = (int) pos.y;
		}
	}

	/**
	 * Replaces this widget's children and siblings with the tree from the named asset, placed at x
	 * and y with the given speeds. Lines are joined with no separators before parsing. A failure
	 * from the builder, the asset, the XML or a number attribute is printed, and the tree stays as
	 * far as it was built.
	 */
	public final void loadLayout(String layoutName, int x, int y, float xSpeed, float ySpeed)
	{
		Document document;
		DocumentBuilder builder;
		
		builder = null;
		
		// The links are cleared first, so the old tree is dropped even when parsing fails.
		nextSibling = null;
		firstChild = null;
		
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
		}
		catch (Exception e)
		{
		}
		
		try
		{
			String line;
			StringBuilder xmlText = new StringBuilder();
			InputStream in = game.getAssets().open(layoutName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			while ((line = reader.readLine()) != null)
			{
				xmlText.append(line);
			}
			in.close();
			
			document = builder.parse(new InputSource(new StringReader(xmlText.toString())));
			Element element = document.getDocumentElement();
			parseNode(this, element, x, y, xSpeed, ySpeed);
			refreshLayout(this);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final boolean containsPoint(float x, float y)
	{
		// Tests a 1×1 box at the point against the widget's box at its position plus scroll
		// offset, with its width and height.
		return GeometryUtil.intersects(x, y, 1.0f, 1.0f, position.x + positionX, position.y + positionY, width, height);
	}

	public final boolean hitTestArea(float x, float y, float x2, float y2)
	{
		return GeometryUtil.intersects(x, y, 99, 100, position.x + positionX, position.y + positionY, width, height);
	}

	/**
	 * Checks this widget's own name and then searches its subtree; this widget's siblings are not
	 * searched.
	 */
	public final Widget findChild(String name)
	{
		if (this.name != null && this.name.length() > 0 && this.name.equalsIgnoreCase(name))
		{
			return this;
		}
		else if (firstChild != null)
			return firstChild.findByName(name);
		return null;
	}
}
