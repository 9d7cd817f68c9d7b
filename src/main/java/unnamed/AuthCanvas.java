package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import sango.Sango;

/**
 * Verification-code entry screen.
 * The user types a numeric code and either confirms or cancels.
 * On confirmation, a {@link LoginThread} is started to verify the code
 * in the background.
 */
public final class AuthCanvas extends GameCanvas {
    public Sango midlet;

    /** Which button is focused: 0 = OK, 1 = Cancel. */
    public byte focusIndex = 0;
    public Image background;
    public boolean inputActive  = true;
    public boolean showMessage  = false;
    public String code    = "";
    public String message = "";
    /**
     * This also acts as a gate: while it is 1 and the message is shown, keys are ignored.
     */
    public byte messageState = 1; // 1 = waiting/in-progress

    public MainMenuCanvas previous;

    public AuthCanvas(Sango midlet, MainMenuCanvas previous) {
        super(false);
        this.setFullScreenMode(true);
        this.midlet     = midlet;
        this.background = ImageCache.load("/lib300.jg");
        this.previous   = previous;
    }

    // -------------------------------------------------------------------------
    // Rendering
    // -------------------------------------------------------------------------

    public final void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawImage(background, 0, 0, 20);
        g.setColor(0x00FFFFFF);

        g.drawString("游 戏 验 证", 50, 1, 0x11);
        GameText.drawStatusBar(g, "请输入游戏验证码");

        drawCodeField(g);

        if (showMessage) drawMessage(g);
    }

    public final void drawCodeField(Graphics g) {
        g.setColor(0x00FFFFFF);
        g.drawString(code, 29, 55, 20);
        g.drawImage(ImageCache.cursorImage, 44 + focusIndex * 44, 150, 20);
    }

    public final void drawMessage(Graphics g) {
        // The text is derived from messageState on every paint, so a new state appears on the next
        // repaint.
        setMessage(messageState);
        g.drawImage(ImageCache.dialogFrame, 88, 50, 17);
        g.setColor(0x00FFFFFF);
        g.drawString(message, 88, 65, 0x11);
        // Painting the dialog re-enables the input that submit switched off. Keys are still
        // ignored while messageState is 1.
        inputActive = true;
    }

    /**
     * Maps a state code to the corresponding display message.
     * 0 = verified, 1 = in progress, 113-119 = error states.
     */
    public final void setMessage(byte stateCode) {
        switch (stateCode) {
            case 0:   message = "验证通过!";                 break;
            case 1:   message = "发送验证中...";             break;
            case 113: message = "验证码错误!";               break;
            case 114: message = "帐户未注册!";               break;
            case 115: message = "记录不存在!";               break;
            case 116: message = "服务器传输数据错误!";       break;
            case 117: message = "网络连接失败!";             break;
            case 118: message = "无法连接验证服务器!";       break;
            case 119: message = "验证码不能为空!";           break;
            // Unknown codes keep the previous message.
            default:  break;
        }
        System.out.println(message);
    }

    // -------------------------------------------------------------------------
    // Input
    // -------------------------------------------------------------------------

    public final void keyPressed(int keyCode) {
        if (!inputActive) return;

        if (showMessage) {
            // Pressing any key after an in-progress message does nothing; after
            // a result message it dismisses the dialog.
            if (messageState == 1) return;
            showMessage = false;
            if (messageState == 0) {
                // Success — return to the main menu.
                inputActive = false;
                background  = null;
                System.gc();
                Display.getDisplay(midlet).setCurrent(previous);
                midlet       = null;
                messageState = 1;
                return;
            }
            // On error keep the code field so the user may retry.
            messageState = 1;
            repaint();
            return;
        }

        switch (keyCode) {
            case '0': case '1': case '2': case '3': case '4':
            case '5': case '6': case '7': case '8': case '9':
                // The code holds at most 12 digits. keyCode - 48 turns the character code into its
                // digit, e.g. '7' (55) gives 7, which is appended as text.
                if (code.length() < 12)
                    code = code + (keyCode - 48);
                break;
            case -3: case -4: focusIndex ^= 1; break; // toggle OK / Cancel
            // Cancel has released the background and left this screen, so nothing is repainted.
            case -5: submit(); if (background == null) return; break;
            // -7 deletes the last digit and does nothing on an empty code.
            case -7:
                if (code.length() > 0)
                    code = code.substring(0, code.length() - 1);
                break;
            default: break;
        }
        repaint();
    }

    /**
     * Submits the entered code for verification via a background thread.
     * Only starts if the user has focused OK and the code is non-empty.
     */
    public final void submit() {
        if (focusIndex == 0) {
            // Both paths show the dialog. A non-empty code starts verification in state 1; an
            // empty one shows state 119 at once. Input stays off until the dialog is painted.
            inputActive = false;
            showMessage = true;

            if (hasCode()) {
                LoginThread loginThread = new LoginThread(code, this);
                loginThread.start();
            } else {
                messageState = 119; // code is empty
            }
        } else {
            // Cancel — discard and return to the main menu.
            background = null;
            // Cancel switches back without starting verification, after releasing the background
            // image.
            Display.getDisplay(midlet).setCurrent(previous);
        }
    }

    public final boolean hasCode() {
        if (code.length() == 0) return false;
        return true;
    }
}
