/*
 * Serves the login captcha image. It picks a four-digit number and stores it in the session under
 * "LoginValidateNumber" before any drawing. It then paints the number onto a 60x20 PNG and sends
 * it with caching turned off.
 */
package com.elnolia.cas.validatenum;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ValidateNum extends HttpServlet {

	private static final long serialVersionUID = 4061727427356367329L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// 生成四位随机数，存入会话供 Verify_ValidateNum_Action 校验
		Random random = new Random();
		// nextInt(9000) returns 0..8999, so the number always falls in 1000..9999 and has exactly
		// four digits; a draw of 4321 gives "5321".
		String validateNumber = String.valueOf(1000 + random.nextInt(9000));
		request.getSession().setAttribute("LoginValidateNumber", validateNumber);

		// 画出验证码图片
		BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 60, 20);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
		for (int i = 0; i < validateNumber.length(); i++) {
			// Keeping each colour component below 120 keeps the digits dark against the white
			// background.
			g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
			// The digits start at x=5 and step 13 pixels, landing at x = 5, 18, 31 and 44 inside
			// the 60-pixel width, with the baseline at 16 of 20 rows.
			g.drawString(validateNumber.substring(i, i + 1), 5 + i * 13, 16);
		}
		g.dispose();

		// 不缓存
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-cache, no-store");
		// Together with the no-cache headers, an Expires date of 0 makes each request fetch a
		// fresh image and therefore a fresh number.
		response.setDateHeader("Expires", 0);
		response.setContentType("image/png");
		ImageIO.write(image, "png", response.getOutputStream());
	}

}
