package com.jalvedex.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import com.jalvedex.si.EncodingUtil;
import com.jalvedex.si.EngineCallback;
import com.jalvedex.si.ResourceCache;
import java.util.HashMap;
import java.util.Vector;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GameEngine extends AbsoluteLayout implements SensorEventListener, EngineCallback {
	
	// resource cache
	ResourceCache cache;
	
	// canvas being drawn on
	Canvas    g;
	
	// font paints
	Paint     canvasFont;
	Object    currentFont;
	
    private void drawstr(String str, int x, int y, int anchor, int length, int lines, int align) {
    	// currentFont must be a Paint when set. Copying it keeps TextPaint changes off the shared
    	// paints.
    	TextPaint tp = new TextPaint(currentFont == null ? canvasFont : ((Paint) currentFont));
    	StaticLayout sl = null;
    	if (length > 0 ) {
    		TruncateAt ellipsize = null;
    		// Only align 3, 4 and 5 shorten the string, to START, END and MIDDLE ellipsis. Other
    		// aligns still wrap at length but keep the full text.
    		if (length > 0 && lines > 0 && align>=3 && align <= 5)
    		{
    			if (align == 2)
    				ellipsize = TruncateAt.END;
    			else if (align == 3)
    				ellipsize = TruncateAt.START;
    			else if (align == 4)
    				ellipsize = TruncateAt.END;
    			else if (align == 5)
    				ellipsize = TruncateAt.MIDDLE;
    			str = TextUtils.ellipsize(str, new TextPaint(tp),length, ellipsize).toString();
    		}
    		else
    		{
    			ellipsize = null;
    		}
    		sl = new StaticLayout(str, 0, str.length(), tp, length, Layout.Alignment.ALIGN_NORMAL,
    				1.0f, 0, false, ellipsize, length);
    	}
    	// compute Base line x, y
    	Rect bounds = new Rect();
    	tp.getTextBounds(str,0,str.length(),bounds);
    	
    	int height = 0;
    	int width = 0;
    	
    	if (sl != null)
		{
    		width = sl.getWidth();
    		// Width is capped at the measured text so a short string anchors on its real width,
    		// not the whole layout width.
    		if (width > bounds.width())
    		{
    			width = bounds.width();
    		}
    		
    		height = sl.getHeight();

		}
		else
		{
			height = bounds.height();
			width = bounds.width();
		}
    	
    	// Anchors 1-3 put the text above y, 4-6 center it on y and 7-9 put it below y. Anchors
    	// 1/4/7 put x at the left edge, 2/5/8 center on x and 3/6/9 put x at the right edge. 0
    	// means 7, top-left. For example, anchor 5 with a 40x10 string at (100,100) starts at
    	// (80,95).
    	if (anchor == 0) anchor = 7;
    	if (anchor > 0 && anchor <= 3) y -= height;
    	if (anchor >= 4 && anchor <= 6) y -= height/2;
    	if (anchor % 3 == 0) x -= width;
    	if (anchor % 3 == 2) x -= width / 2;

    	// drawText takes a baseline, so the top-anchored y is moved down by the text height.
    	if (sl == null)
    		g.drawText(str, x, y+height, tp);
    	else
    	{
			// save/restore undoes the translate and clip so later drawing is not shifted or cut.
			g.save();
			g.translate(x, y);
			
			// Here lines is used as the clip height in pixels.
			if (length > 0 && lines > 0)
				g.clipRect(0, 0, length, lines);
			
			sl.draw(g);
			g.restore();
    	}
    }
	
	private boolean existres(String filename)                        {
	    return cache.existResource(filename);
	}
	
	// keep == 1 returns the cached data; otherwise returns the given name if the data exists, else null
	private Object fetch(byte[] filename_b, int keep) {
		String filename = EncodingUtil.utf8_decode(filename_b);
    	if (keep == 1)
    		return cache.data(filename);
    	else if (cache.data(filename) == null)
    		return null;
    	else
    		return filename_b;
    }
	
    private void  gdrawArc(int x, int y, int w, int h, int a1, int a2) {
    	// The style set here stays on canvasFont and applies to later line and text draws.
    	canvasFont.setStyle(Paint.Style.STROKE);
    	g.drawArc(new RectF(x, y ,x+w, y+h), a1, a2, false, canvasFont);
    }
    
    private void  gdrawImage(Bitmap img, int x, int y, int anchor) {
    	if (anchor == 0) anchor = 7;
    	if (anchor > 0 && anchor <= 3) y -= img.getHeight();
    	if (anchor >= 4 && anchor <= 6) y -= img.getHeight()/2;
    	if (anchor % 3 == 0) x -= img.getWidth();
    	if (anchor % 3 == 2) x -= img.getWidth() / 2;
    	g.drawBitmap(img, x, y, null);
    }
    private void  gdrawImage(Bitmap img, int x, int y, int anchor, int width, int height){
    	if (anchor == 0) anchor = 7;
    	if (anchor > 0 && anchor <= 3) y -= height;
    	if (anchor >= 4 && anchor <= 6) y -= height/2;
    	if (anchor % 3 == 0) x -= width;
    	if (anchor % 3 == 2) x -= width / 2;
    	// The bitmap is scaled to width x height, and the anchor uses that size.
    	g.drawBitmap(img, null, new Rect(x, y, x+width, y+height), null);
    }
    private void  gdrawLine(int x0, int y0, int x1, int y1) {
    	g.drawLine(x0, y0, x1, y1, canvasFont);
    }
    
    private void  gdrawRect(int x, int y, int w, int h) {
    	canvasFont.setStyle(Paint.Style.STROKE);
    	g.drawRect(x, y, x+w, y+h, canvasFont);
    }
    
    private void  gdrawRoundRect(int x, int y, int w, int h, int aw, int ah) {
    	canvasFont.setStyle(Paint.Style.STROKE);
    	g.drawRoundRect(new RectF(x,y,x+w,y+h), aw, ah, canvasFont);
    }
    
    private void gfillArc(int x, int y, int w, int h, int a1, int a2){
    	canvasFont.setStyle(Paint.Style.FILL);
    	// With useCenter false, a filled arc is the segment up to its chord, not a pie slice.
    	g.drawArc(new RectF(x, y, x+w, y+h), a1, a2, false, canvasFont);
    }
    private void gfillRect(int x, int y, int w, int h) {
    	canvasFont.setStyle(Paint.Style.FILL);
    	g.drawRect(x, y, x+w, y+h, canvasFont);
    }
    
    private void gfillRoundRect(int x, int y, int w, int h, int aw, int ah) {
    	canvasFont.setStyle(Paint.Style.FILL);
    	g.drawRoundRect(new RectF(x,y,x+w,y+h), aw, ah, canvasFont);
    }
    
    private void   gfillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
    {
    	canvasFont.setStyle(Paint.Style.FILL);
    	Path p = new Path();
    	p.moveTo(x1, y1);
    	p.lineTo(x2, y2);
    	p.lineTo(x3, y3);
    	p.lineTo(x1, y1);
    	g.drawPath(p, canvasFont);
    }
    
    private void   gsetClip(int x, int y, int w, int h) {
    	// REPLACE drops any earlier clip instead of intersecting with it.
    	g.clipRect(x, y, x+w, y+h, Region.Op.REPLACE);
    }
    
    private void   gsetColor(int color) {
    	// Alpha is always forced opaque, so 0x00ff00 becomes 0xff00ff00.
    	canvasFont.setColor(0xff000000 | color);
    	if (currentFont instanceof Paint)
    	{
    		((Paint) currentFont).setColor(0xff000000 | color);
    	}
    }
    
    private native void   glInit();
    private native boolean glKeyEvent(int key, int keychar, int keystat);
    private native void   glRender();
    private native void   glResize(int width, int height);
    
    private native void   glScaleTo(float scalex, float scaley);
    
    private native boolean   glTouchEvent(MotionEvent touch);
    

    private native void   init(byte[] cachepath, int assetspathLength, int assetspath);
    
    private native byte[] getData(int cmd);
    private native byte[] getStack();
    
    private HashMap getSubNode(Node node) {
    	HashMap results = new HashMap();
    	if (node.hasAttributes())
    	{
    		NamedNodeMap nnm = node.getAttributes();
    		HashMap atts = new HashMap();
    		for (int index = 0; index < nnm.getLength(); index++) {
    			// Keys are UTF-8 byte arrays, which compare by identity in a HashMap, so readers
    			// must iterate rather than look up by a new array.
    			atts.put(EncodingUtil.utf8_encode(nnm.item(index).getNodeName()), EncodingUtil.utf8_encode(nnm.item(index).getNodeValue()));
    		}
    		results.put(EncodingUtil.utf8_encode("#attributes"), atts);
    	}
    	NodeList childs = node.getChildNodes();
    	Vector   cn = new Vector();
    	for(int i=0; i<childs.getLength(); i++)
    	{
    		Node n = childs.item(i);
    		switch(n.getNodeType())
    		{
    		case 1:
    			HashMap child = new HashMap();
    			// Each child gets its own one-entry map, which keeps document order and repeated
    			// names.
    			child.put(EncodingUtil.utf8_encode(n.getNodeName()), getSubNode(n));
    			cn.add(child);
    			break;
    		case 3:
    			if (n.getNodeValue() != null && n.getNodeValue().trim().length() > 0)
    			{
    				// Blank text is skipped. When there are several text nodes, the last one wins.
    				results.put(EncodingUtil.utf8_encode("#text"), EncodingUtil.utf8_encode(n.getNodeValue()));
    			}
    			break;
    		}
    	}
    	if (cn.size()>0) results.put(EncodingUtil.utf8_encode("#children"), cn);
    	return results;
    }
    
    private Camera getCameraInstance(){
    	Camera c = null;
    	try {
    		c = Camera.open(); // attempt to get a Camera instance
    	}
    	catch (Exception e){
    		// Camera is not available (in use or does not exist)
    	}
    	return c; // returns null if camera is unavailable
    }
}
