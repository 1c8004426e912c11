/*
 * Lays out sections of text lines as wrapped rows, splits them into numbered pages and draws them
 * with vertical scrolling on a 320 by 240 screen. The constructor only creates the title and
 * scroll widgets, so loadSection must run next to choose a section's line arrays and count their
 * rows and pages. paint then finds the section that holds pageIndex, draws it shifted by the page
 * and scroll offsets, and refreshes maxScroll, which handleKey reads as its scroll limit.
 * handleKey moves between rows and pages and wraps at either end, and release drops the arrays and
 * widgets.
 */
package unnamed;

import com.Config;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps one page position, pageIndex, counted over all sections together, and one scroll position,
 * scrollIndex, with its pixel twin scrollOffset; handleKey resets both scroll values whenever it
 * changes the page.
 */
public final class HelpPage {

    /**
     * The game argument is not stored, so until loadSection fills pages and the row tables there
     * is nothing for paint to draw.
     */
    public HelpPage(Game gamecanvas) {
        pages = null;
        pageCount = 0;
        titleBar = null;
        scrollBar = null;
        if(titleBar == null) {
            titleBar = new ItemSelector();
            // The title widget spans the screen width less a 5-pixel margin on each side (5 + 310
            // = 315 of 320).
            titleBar.setBounds(5, 5, 310, 30);
            // loadSection later calls setValue with 0, 1 or 2 on this widget, following the
            // section number.
            titleBar.setItem(MathUtil.loadImage("/res/ui/optitle.png"), 0, 3, 1);
        }
        if(scrollBar == null) {
            scrollBar = new ScrollPanel();
            // Sits near the right edge from y 38; paint passes it maxScroll and scrollIndex on
            // every frame.
            scrollBar.setBounds(310, 38, 195);
        }
    }

    /**
     * Chooses the line arrays for a section, then measures them: wrapped rows per section, pages
     * per section and the total page count. It resets pageIndex to the first page but leaves
     * scrollIndex and scrollOffset as they were.
     */
    public final void loadSection(int section) {
        pageCount = 0;
        pageIndex = 0;
        // The fixed arrays are built only for positive sections, because section 0 reads
        // Config.helpText instead.
        if(section > 0) {
            // introText is filled only here, for section 1, the one section whose page list
            // includes it.
            if(section == 1)
                introText = (new String[] {
                    "-\u80cc\u666f\u4ecb\u7ecd\u4e4b\u7ae0-",
                    "\u4e5d\u5929\u7384\u73e0\u964d\u4e34\u4e16\u95f4\uff0c\u5929\u4e0b\u90aa\u9b54\u8822\u8822\u6b32\u52a8\u3002",
                    " \u4f17\u90aa\u4e4b\u9996\u7684\u90aa\u83e9\u8428\u4eb2\u4e34\u5367\u864e\u57ce\u6b32\u5c06\u7384\u73e0\u5e26\u8d70\u3002",
                    "\u6000\u6709\u540c\u6837\u76ee\u7684\u7684\u6c34\u754c\u4e4b\u738b\u6c34\u9e92\u9e9f\u4e0e\u4f5b\u95e8\u5927\u5e08\u7075\u667a\u540c\u65f6\u8d76\u5230\u5e76\u5f15\u53d1\u5927\u6218\u3002",
                    "\u7384\u73e0\u7838\u4e2d\u7684\u5c11\u5e74\u5438\u6536\u7384\u73e0\u7075\u529b\u540e\u88ab\u524d\u6765\u76f8\u52a9\u7075\u667a\u7985\u5e08\u7684\u695a\u6e58\u4ed9\u5b97\u9053\u957f\u6551\u8d70\u3002",
                    "\u5341\u4e09\u5e74\u540e\u2014\u2014",
                    "\u5c11\u5e74\u957f\u5927\u6210\u4eba\uff0c\u4ece\u6b64\u4e16\u754c\u4fbf\u56e0\u4ed6\u800c\u6539\u53d8\u3002"
                });
            basicsText = (new String[] {
                "-\u57fa\u672c\u64cd\u4f5c\u4e4b\u7ae0-", "\u884c\u8d70\u754c\u9762\uff1a",
                "\u201c2\u201d\u3001\u201c4\u201d\u3001\u201c6\u201d\u3001\u201c8\u201d\u952e\u6216 \u201c\u4e0a\u201d\u3001\u201c\u4e0b\u201d\u3001\u201c\u5de6\u201d\u3001\u201c\u53f3\u201d\u952e\u63a7\u5236\u4eba\u7269\u884c\u8d70\u3002",
                "\u201c\u786e\u5b9a\u952e\u201d\u6216\u201c5\u201d\u952e\u89e6\u53d1\u5bf9\u8bdd\uff0c\u6253\u5f00\u5b9d\u7bb1\uff0c\u7ee7\u7eed\u5bf9\u8bdd\u7b49\u3002",
                " \u5de6\u8f6f\u952e\u6253\u5f00\u83dc\u5355\u3002"
            });
            battleText = (new String[] {
                "-\u7cfb\u7edf\u3001\u6218\u6597\u754c\u9762-",
                "\u201c2\u201d\u3001\u201c4\u201d\u3001\u201c6\u201d\u3001\u201c8\u201d\u952e\u6216 \u201c\u4e0a\u201d\u3001\u201c\u4e0b\u201d\u3001\u201c\u5de6\u201d\u3001\u201c\u53f3\u201d\u952e\u9009\u62e9\u9700\u8981\u64cd\u4f5c\u7684\u9009\u9879\u3002",
                "\u5de6\u8f6f\u952e\u3001\u201c5\u201d\u3001\u201c\u786e\u5b9a\u201d\u952e\uff0c\u786e\u5b9a\u9009\u62e9\u3002",
                "\u53f3\u8f6f\u952e\u8fd4\u56de\u4e0a\u4e00\u5c42\u6216\u9000\u51fa\u9009\u62e9\u3002",
                "\u961f\u4f0d\u4eba\u65702\u4eba\u4ee5\u4e0a\u65f6\u7ecf\u9a8c\u4f1a\u5e73\u5747\u5206\u914d\u3002"
            });
            equipText = (new String[] {
                "-\u88c5\u5907\u5c5e\u6027\u4e4b\u7ae0-", "\u953b\u9020\uff1a",
                "\uff081\uff09\u5c5e\u6027\u953b\u9020",
                "\u88c5\u5907\u53ef\u4ee5\u9760\u953b\u9020\u63d0\u9ad8\u57fa\u672c\u5c5e\u6027\uff08\u6bd4\u5982\u653b\u51fb\uff0c\u9632\u5fa1\uff09\uff0c\u6bcf\u4ef6\u88c5\u5907\u53ef\u4ee5\u953b\u9020\u4e94\u6b21\uff0c\u7528\u989c\u8272\u533a\u5206\u3002",
                "\u6839\u636e\u953b\u9020\u7b49\u7ea7\u6765\u663e\u793a\u88c5\u5907\u989c\u8272\uff0c\u4f9d\u6b21\u4e3a\u767d\u8272\uff08\u953b\u9020\u7b49\u7ea7\u4e3a0\uff09\uff0c\u7eff\u8272\uff0c\u84dd\u8272\uff0c\u7d2b\u8272\uff0c\u6a59\u8272\uff0c\u7ea2\u8272\u3002",
                "\u953b\u9020\u6b66\u5668\uff1a\u9700\u8981\u94c1\u77ff+\u5b9d\u77f3",
                "\u953b\u9020\u9632\u5177\uff1a\u9700\u8981\u517d\u76ae+\u5b9d\u77f3",
                "\uff082\uff09\u7cbe\u534e\u953b\u9020",
                "\u88c5\u5907\u9664\u4e86\u53ef\u4ee5\u628a\u57fa\u672c\u5c5e\u6027\u953b\u9020\u4e4b\u5916\uff0c\u8fd8\u53ef\u4ee5\u5c06\u5e26\u524d\u7f00\u5c5e\u6027\u7684\u88c5\u5907\u8fdb\u884c\u7cbe\u534e\u953b\u9020\u6765\u63d0\u9ad8\u524d\u7f00\u52a0\u6210\u3002",
                "\u953b\u9020\u516c\u5f0f\uff1a\u5e26\u524d\u7f00\u7684\u88c5\u5907+  \u4e0e  \u88c5\u5907\u524d\u7f00\u52a0\u6210\u76f8\u540c\u7b49\u7ea7\u7684\u7cbe\u534e*2",
                "\u793a\u4f8b\uff1a\uff08\u8654\u8bda\uff09\u94c1\u5251+1 \u4e0e 1\u7ea7\u7cbe\u534e*2 \u953b\u9020\u540e\u4e3a\uff08\u8654\u8bda\uff09\u94c1\u5251+2",
                "\uff083\uff09\u5957\u88c5\u5408\u6210",
                "\u5f53\u88c5\u5907\u7684\u524d\u7f00\u52a0\u6210\u523010\u5c31\u4e0d\u80fd\u8fdb\u884c\u7cbe\u534e\u953b\u9020\u4e86\uff0c\u540c\u6837\u5f53\u88c5\u5907\u953b\u9020\u7b49\u7ea7\u4e3a5\u65f6\u88c5\u5907\u4e5f\u4e0d\u80fd\u8fdb\u884c\u953b\u9020\uff0c\u8fd9\u65f6\u5019\u5c31\u53ef\u4ee5\u7528\u4e24\u4e2a\u5143\u7d20\u788e\u7247\u4e0e\u5176\u5408\u6210\u53d8\u6210\u5e26\u6709\u7279\u6b8a\u5c5e\u6027\u7684\u5957\u88c5\u3002",
                "\u5373\u5f53\u88c5\u5907\u7684\u953b\u9020\u7b49\u7ea7\u4e3a5\u5e76\u4e14\u524d\u7f00\u52a0\u6210\u4e3a10\u5c31\u53ef\u4ee5\u8fdb\u884c\u5143\u7d20\u953b\u9020\u4e86\u3002",
                "\u5408\u6210\uff1a", "\u5c5e\u6027\u953b\u9020\u6750\u6599",
                "\u52a3\u8d28\u7684\u94c1\u77ff*3\u53ef\u4ee5\u5408\u6210\u51fa\u4e00\u5757\u666e\u901a\u7684\u94c1\u77ff\u3002\u666e\u901a\u94c1\u77ff*3\u53ef\u4ee5\u5408\u6210\u4e00\u5757\u7cbe\u81f4\u7684\u94c1\u77ff\u3002",
                "\uff08\u517d\u76ae\u3001\u5b9d\u77f3\u4e5f\u662f\u540c\u6837\u5408\u6210\u516c\u5f0f\u3002\uff09",
                "\u63d0\u793a\uff1a\u6750\u6599\u8d8a\u597d\uff0c\u953b\u9020\u88c5\u5907\u7684\u65f6\u5019\u83b7\u5f97\u7684\u88c5\u5907\u5c5e\u6027\u4e5f\u5c31\u4f1a\u8d8a\u597d\u3002\u4e00\u4ef6\u88c5\u5907\u53ea\u80fd\u953b\u9020\u4e94\u6b21\uff0c\u6240\u4ee5\u4e00\u5b9a\u8981\u8ba4\u771f\u8003\u8651\u4f7f\u7528\u4ec0\u4e48\u54c1\u8d28\u7684\u953b\u9020\u6750\u6599\u3002",
                "\u7cbe\u534e\u953b\u9020\u6750\u6599\uff1a",
                "\u5408\u6210\u4e00\u4e2a2\u7ea7\u7cbe\u534e\u9700\u89813\u4e2a1\u7ea7\u7cbe\u534e\uff0c\u540c\u7406\u5176\u4ed6\u7b49\u7ea7\u7684\u7cbe\u534e\uff0c\u7cbe\u534e\u7684\u83b7\u5f97\u9664\u4e86\u53ef\u4ee5\u5408\u6210\u4e4b\u5916\uff0c\u8fd8\u53ef\u4ee5\u5c06\u5e26\u524d\u7f00\u7684\u88c5\u5907\u70bc\u5316\u5f97\u5230\uff0c+1\u7684\u88c5\u5907\u5c31\u80fd\u70bc\u5316\u51fa1\u7ea7\u7cbe\u534e\uff0c+9\u7684\u540c\u7406\u5c31\u662f9\u7ea7\u7cbe\u534e\u3002",
                "\u524d\u7f00\u5957\u88c5\uff1a",
                "\u6e38\u620f\u4e2d\u53ef\u4ee5\u83b7\u5f97\u5e26\u7075\u52a8\u3001\u86ee\u6a2a\u3001\u4e13\u6ce8\u3001\u51a5\u60f3\u3001\u8654\u8bda\u3001\u5929\u547d\u3001\u6212\u5f8b\u3001\u6148\u60b2\u3001\u8d2a\u72fc\u3001\u684e\u688f\u3001\u8c1c\u56e2\u524d\u7f00\u7684\u88c5\u5907\u3002\u7a7f\u4e0a\u4e00\u5957\u540c\u524d\u7f00\u88c5\u5907\u7684\u8bdd\uff0c\u6548\u679c\u4f1a\u5341\u5206\u60ca\u4eba\uff01",
                " \u7075\u52a8\u4e4b \u52a0\u8d44\u8d28\u4e0e\u654f\u6377",
                " \u86ee\u6a2a\u4e4b \u52a0\u6839\u9aa8\u4e0e\u5916\u529f",
                "\u4e13\u6ce8\u4e4b \u52a0\u5916\u529f\u4e0e\u654f\u6377",
                "\u51a5\u60f3\u4e4b \u52a0\u7075\u529b\u4e0e\u6839\u9aa8",
                "\u8654\u8bda\u4e4b \u52a0\u7075\u529b\u4e0e\u654f\u6377",
                "\u5929\u547d\u3001\u6212\u5f8b\u3001\u6148\u60b2\u3001\u8d2a\u72fc\u3001\u684e\u688f\u3001\u8c1c\u56e2\u5168\u4e3a\u5e26\u7279\u6b8a\u5c5e\u6027\u7684\u5957\u88c5\u3002"
            });
            statsText = (new String[] {
                "-\u5c5e\u6027\u4e0e\u6218\u6597\u4e4b\u7ae0-", " \u4eba\u7269\u5c5e\u6027\uff1a",
                "\u4eba\u7269\u7684\u5c5e\u6027\u5206\u81c2\u529b\u3001\u8eab\u6cd5\u3001\u8d44\u8d28\u3001\u7075\u529b\u3001\u6839\u9aa8\u3002",
                "\u81ea\u8eab\u80fd\u529b\u4e0e\u6280\u80fd\u7684\u5f3a\u5f31\u5168\u90e8\u7531\u5c5e\u6027\u51b3\u5b9a\uff0c\u6240\u4ee5\u5347\u7ea7\u52a0\u70b9\u662f\u5fc5\u4e0d\u53ef\u5c11\u7684\u6b65\u9aa4\u3002",
                "\u5176\u4e2d\u81c2\u529b\u4e0e\u653b\u51fb\u6709\u5173\uff0c\u8eab\u6cd5\u51b3\u5b9a\u4e86\u51fa\u624b\u7684\u901f\u5ea6\u548c\u95ea\u907f\u7387\u4e0e\u66b4\u51fb\u7387\uff0c\u8d44\u8d28\u51b3\u5b9a\u4e86\u9632\u5fa1\u548c\u6cd5\u672f\u7684\u4f24\u5bb3\uff0c\u7075\u529b\u7565\u5fae\u5f71\u54cd\u6cd5\u672f\u4f24\u5bb3\uff0c\u5f71\u54cd\u7a0b\u5ea6\u6839\u636e\u6cd5\u672f\u7684\u7b49\u7ea7\u548c\u6cd5\u672f\u7684\u57fa\u672c\u6548\u679c\u503c\u6765\u51b3\u5b9a\uff0c\u6839\u9aa8\u51b3\u5b9a\u4e86\u4eba\u7269\u7684\u751f\u547d\u503c\u3002",
                "\u5929\u6c14\uff1a",
                "\u5728\u4fee\u771f\u4eba\u7684\u4e16\u754c\u4e2d\u6cd5\u672f\u90fd\u662f\u5438\u53d6\u5927\u81ea\u7136\u7684\u80fd\u529b\u6765\u91ca\u653e\u7684\uff0c\u5e76\u4e14\u4e0d\u540c\u95e8\u6d3e\u7684\u6cd5\u672f\u53d6\u4e4b\u4e0d\u540c\u7684\u5143\u7d20\uff0c\u6240\u4ee5\u5f53\u51fa\u73b0\u96e8\u96ea\u5929\u6c14\u65f6\u5019\uff0c\u4e0d\u540c\u7c7b\u578b\u7684\u6280\u80fd\u4f1a\u53d7\u5230\u5f71\u54cd\u3002",
                "\u602a\u7269\uff1a",
                "\u4e0d\u5355\u5355\u6cd5\u672f\u6709\u4e0d\u540c\u7684\u5143\u7d20\u7ec4\u6210\uff0c\u81ea\u7136\u754c\u7684\u602a\u7269\u4e5f\u540c\u6837\u6709\u81ea\u5df1\u7684\u5143\u7d20\uff0c\u4e0d\u540c\u7c7b\u578b\u6280\u80fd\u5bf9\u540c\u4e00\u7cfb\u7684\u602a\u7269\u7167\u6210\u7684\u4f24\u5bb3\u4e5f\u4e0d\u540c\uff0c\u81ea\u7136\u7cfb\u6cd5\u672f\u5bf9\u6c34\u7cfb\u602a\u7269\u6709\u52a0\u6210\uff0c\u4f46\u662f\u5bf9\u706b\u7cfb\u7684\u602a\u7269\u4f24\u5bb3\u4f1a\u964d\u4f4e\u8bb8\u591a\u3002",
                "\u6cd5\u5b9d\uff1a",
                "\u4e0d\u540c\u4e8e\u5bf9\u88c5\u5907\u7684\u5c5e\u6027\u52a0\u6210\u6548\u679c\uff0c\u6cd5\u5b9d\u8fd8\u4f1a\u5bf9\u6280\u80fd\u7684\u6548\u679c\u7167\u6210\u5f71\u54cd\u3002",
                "BOSS\u6218\uff1a",
                "\u4e00\u822cBOSS\u6218\u4e2dBOSS\u90fd\u4f1a\u6709\u4e00\u4e9b\u7279\u6b8a\u9636\u6bb5\uff0c\u9700\u8981\u53c2\u7167\u6218\u6597\u63d0\u793a\u5b89\u6392\u6218\u672f\u624d\u80fd\u591f\u5f88\u597d\u7684\u6218\u80dc\u4ed6\u4eec\u3002"
            });
            statusText = (new String[] {
                " ", "-\u6218\u6597\u72b6\u6001\u4e4b\u7ae0-",
                "\u6218\u6597\u754c\u9762\u4e2d\u7684\u72b6\u6001\u680f\u662f\u8bb0\u5f55\u73a9\u5bb6\u548c\u602a\u7269\u8eab\u4e0a\u4e2d\u7684\u72b6\u6001\u3002",
                "\u4ee5\u4e0a\u56fe\u6807\u6240\u793a\u4f9d\u6b21\u662f\uff1a ",
                "\u4e2d\u6bd2\uff1a\u8be5\u5355\u4f4d\u6bcf\u56de\u5408\u6d88\u8017\u4e00\u6b21\u751f\u547d\u503c",
                "\u56de\u84dd\uff1a\u8be5\u5355\u4f4d\u6bcf\u56de\u5408\u589e\u52a0\u4e00\u6b21\u7075\u529b\u503c",
                "\u56de\u8840\uff1a\u8be5\u5355\u4f4d\u6bcf\u56de\u5408\u589e\u52a0\u4e00\u6b21\u751f\u547d\u503c",
                "\u65e0\u6cd5\u884c\u52a8\uff1a\u8be5\u5355\u4f4d\u672c\u6b21\u884c\u52a8\u53d6\u6d88",
                "\u7981\u9b54\uff1a\u8be5\u5355\u4f4d\u65e0\u6cd5\u91ca\u653e\u6280\u80fd",
                "\u51cf\u9632\uff1a\u8be5\u5355\u4f4d\u9632\u5fa1\u964d\u4f4e",
                "\u52a0\u9632\uff1a\u8be5\u5355\u4f4d\u9632\u5fa1\u589e\u52a0",
                "\u52a0\u653b\uff1a\u8be5\u5355\u4f4d\u653b\u51fb\u589e\u52a0",
                "\u51cf\u653b\uff1a\u8be5\u5355\u4f4d\u653b\u51fb\u51cf\u5c11",
                "\u52a0\u66b4\u51fb\uff1a\u8be5\u5355\u4f4d\u66b4\u51fb\u7387\u589e\u52a0",
                "\u51cf\u66b4\u51fb\uff1a\u8be5\u5355\u4f4d\u66b4\u51fb\u7387\u51cf\u5c11",
                "\u52a0\u95ea\u907f\uff1a\u8be5\u5355\u4f4d\u95ea\u907f\u7387\u589e\u52a0",
                "\u51cf\u95ea\u907f\uff1a\u8be5\u5355\u4f4d\u95ea\u907f\u7387\u51cf\u5c11",
                "\u65e0\u654c\uff1a\u8be5\u5355\u4f4d\u5bf9\u6240\u6709\u8d1f\u9762\u72b6\u6001\u548c\u4f24\u5bb3\u514d\u75ab"
            });
        }
        // Section 0 gives one page list from the config text, section 1 gives six arrays, and
        // section 2 gives four of them, leaving out introText and statusText. Any other value
        // leaves pages from the previous call, which the counting below measures again.
        switch(section) {
        case 0:
            // Splits the config text at CRLF line breaks, one array element per line.
            String as[] = MathUtil.split(Config.helpText, "\r\n");
            // Puts the lines one slot down behind an empty first entry. An empty string wraps to
            // zero rows and draws nothing, so the entry takes no space. For example, 5 lines give
            // a 6-entry array.
            String as1[] = new String[as.length + 1];
            as1[0] = "";
            for(int j = 1; j < as1.length; j++)
                as1[j] = as[j - 1];

            if(as == null)
                pages = (new String[][] {
                    new String[] {
                        "\u5173\u4e8e\u6211\u4eec", "\u5e94\u7528\u540d\u79f0:", "xxxx", "  ", " ", 
                        " ", "  ", "  ", " "
                    }
                });
            else
                pages = (new String[][] {
                    as1
                });
            // The title value follows the section number.
            titleBar.setValue(0);
            break;

        case 1:
            pages = (new String[][] {
                introText, basicsText, battleText, equipText, statsText, statusText
            });
            titleBar.setValue(1);
            break;

        case 2:
            pages = (new String[][] {
                basicsText, battleText, equipText, statsText
            });
            titleBar.setValue(2);
            break;

        default:
            break;
        }
        // This is the pixel height a section's text may fill before it spills onto another page.
        // With a 13-pixel font the line height is 16, so a page holds 2400 / 16 = 150 rows.
        areaHeight = 2400;
        // Measures one full-width glyph, and every character, narrow or not, is counted at this
        // width.
        int glyphWidth = MathUtil.font.stringWidth("啊");
        // Adds three pixels of spacing between rows; paint and handleKey step by this same amount.
        lineHeight = MathUtil.font.getHeight() + 3;
        // Characters per row, assuming every character is as wide as one full-width glyph. A
        // 12-pixel glyph gives 280 / 12 = 23, the same width paint wraps at.
        int l = 280 / glyphWidth;
        linesPerPage = areaHeight / lineHeight;
        pageRowCounts = new int[pages.length];
        rowCounts = new int[pages.length];
        // For each section, sums the wrapped rows of its lines into rowCounts and turns that sum
        // into whole pages in pageRowCounts. pageRowCounts holds pages, not rows. pageCount is the
        // total across all sections.
        for(int i1 = 0; i1 < pages.length; i1++) {
            int j1 = 0;
            pageRowCounts[i1] = 0;
            for(int l1 = 0; l1 < pages[i1].length; l1++) {
                // Rounds up the row count of one line. With 23 characters per row, a 50-character
                // line gives 50 / 23 = 2 with remainder 4, so 3 rows; an empty line gives 0 rows,
                // which matches what paint draws.
                j1 += pages[i1][l1].length() % l != 0 ? pages[i1][l1].length() / l + 1 : pages[i1][l1].length() / l;
                rowCounts[i1] += pages[i1][l1].length() % l != 0 ? pages[i1][l1].length() / l + 1 : pages[i1][l1].length() / l;
            }

            // Seeds maxScroll with the first section's row count, so handleKey has a bound before
            // the first paint; paint replaces it.
            maxScroll = rowCounts[0];
            // Rounds rows up to pages: 40 rows at 150 per page is 1 page, 151 rows is 2, and a
            // section with no rows adds no page.
            pageRowCounts[i1] += j1 % linesPerPage != 0 ? j1 / linesPerPage + 1 : j1 / linesPerPage;
            pageCount += pageRowCounts[i1];
        }

    }

    /**
     * Draws the section that holds pageIndex, clipped to the text band, then the page counter, the
     * return label, the icon on the last page and both widgets. It also recomputes maxScroll,
     * which handleKey uses as its scroll limit.
     */
    public final void paint(Graphics g) {
        Game.frameRenderer.drawBackground(g, 0, 0, 320, 240);
        g.setColor(0xffffff);
        g.setFont(MathUtil.font);
        // Text starts 60 pixels down and moves by scrollOffset, which goes negative as handleKey
        // scrolls down.
        int y = 60 + scrollOffset;
        int pagesBefore = 0;
        int section = 0;
        // find the section that holds the current page
        for(; section < pages.length; section++)
            if((pagesBefore += pageRowCounts[section]) >= pageIndex + 1) {
                pagesBefore -= pageRowCounts[section];
                break;
            }

        // Clips drawing to the band from two line heights down to y 200, so text scrolled outside
        // that band is hidden instead of covering the title and footer.
        g.setClip(10, lineHeight << 1, 320, 200 - (lineHeight << 1));
        // Every page of a section draws the whole section; later pages only shift it up by whole
        // pages of rows. In the example above, pageIndex 3 is the second page of section 2 and
        // shifts up by linesPerPage * lineHeight pixels.
        y -= (pageIndex - pagesBefore) * linesPerPage * lineHeight;
        int glyphWidth = g.getFont().stringWidth("上");
        // Wraps at 280 pixels using the width of one glyph, as loadSection counts the rows.
        int charsPerRow = 280 / glyphWidth;
        for(int line = 0; line < pages[section].length; line++) {
            String s = pages[section][line];
            // lastRow is the row count minus one. For an exact multiple it is decremented, and for
            // an empty string it becomes -1, so the inner loop draws nothing and y does not advance.
            int lastRow = s.length() / charsPerRow;
            if(s.length() % charsPerRow == 0)
                lastRow--;
            for(int row = 0; row < lastRow + 1; row++) {
                // Each chunk ends at row * charsPerRow + charsPerRow or at the end of the string,
                // whichever comes first. A 50-character line at 23 per row is drawn as characters
                // 0-23, 23-46 and 46-50, and anchor 0 places each chunk by its top-left corner.
                g.drawString(s.substring(row * charsPerRow, s.length() >= row * charsPerRow + charsPerRow ? row * charsPerRow + charsPerRow : s.length()), 10, y, 0);
                y += lineHeight;
            }

        }

        // Restores the full-screen clip so the footer and the widgets can draw outside the text
        // band.
        g.setClip(0, 0, 320, 240);
        // Shows the page as 1-based over the total, e.g. 2/5 for pageIndex 1.
        g.drawString((new StringBuffer()).append(pageIndex + 1).append("/").append(pageCount).toString(), 100, 240 - lineHeight - 5, 0);
        // Anchor 40 is RIGHT (8) plus BOTTOM (32) in the MIDP anchor set, so the label ends at x
        // 290 and its bottom sits at y 230.
        g.drawString("返回", 290, 230, 40);
        // The icon image is shown only on the final page. It is loaded the first time that page is
        // painted and then kept in buffIcon.
        if(pageIndex == pageCount - 1 && MainMenu.state != 3) {
            if(buffIcon == null)
                buffIcon = MathUtil.loadImage("/res/fight/buffIcon.png");
            // Its top adds the title height, scrollOffset and one line height, so the icon scrolls
            // along with the text.
            g.drawImage(buffIcon, 10, titleBar.getHeight() + scrollOffset + lineHeight, 0);
        }
        // Sets maxScroll to the section's row count less 10, and handleKey lets scrollIndex reach
        // maxScroll + 8. A 30-row section therefore allows 28 steps down, and every page of a
        // multi-page section shares this same limit.
        maxScroll = rowCounts[section] - 10;
        // The widget gets the limit and position again on every paint, so it follows key presses
        // without handleKey touching it.
        scrollBar.updateMaxScroll(maxScroll);
        scrollBar.updateThumb(scrollIndex);
        scrollBar.setVisible(true);
        titleBar.draw(g);
        scrollBar.render(g);
    }

    /**
     * Drops the text arrays and both widgets, then requests a collection. loadSection and paint
     * both use titleBar and scrollBar, so neither can run after this.
     */
    public final void release() {
        pages = null;
        pageRowCounts = null;
        introText = null;
        basicsText = null;
        battleText = null;
        equipText = null;
        statsText = null;
        titleBar = null;
        scrollBar = null;
        System.gc();
    }

    /**
     * Changes scroll or page state for five key codes and returns 1 only for 18; every other code,
     * handled or not, returns -1. Scrolling moves scrollIndex and scrollOffset together, one line
     * height per step.
     */
    public final int handleKey(int key) {
        switch(key) {
        case 13:
            // Stops at the top, so scrollIndex never goes below 0.
            if(scrollIndex > 0) {
                scrollIndex--;
                scrollOffset += lineHeight;
            }
            break;

        case 14:
            // The limit comes from the maxScroll set by the last paint, or from the value
            // loadSection seeded.
            if(scrollIndex < maxScroll + 8) {
                scrollIndex++;
                scrollOffset -= lineHeight;
            }
            break;

        case 15:
            scrollIndex = 0;
            // wrap around to the last page
            if(pageIndex == 0)
                pageIndex = pageCount;
            // Example with 4 pages: from 0 the index becomes 4, then (4 - 1) % 4 = 3, the last
            // page; from 2 it becomes 1.
            pageIndex = (pageIndex - 1) % pageCount;
            scrollOffset = 0;
            break;

        case 16:
            scrollIndex = 0;
            // From the last page, (pageCount - 1 + 1) % pageCount = 0, which wraps to the first
            // page.
            pageIndex = (pageIndex + 1) % pageCount;
            scrollOffset = 0;
            break;

        case 18:
            // Resets scrolling before returning 1 so the next display starts at the top; pageIndex
            // is kept.
            scrollOffset = 0;
            scrollIndex = 0;
            return 1;
        }
        return -1;
    }

    /**
     * Holds one array of lines per section; lines are wrapped into rows when painted, not stored
     * as rows.
     */
    private String pages[][];
    /**
     * Number of pages per section, computed in loadSection.
     */
    private int pageRowCounts[];
    /**
     * Total pages over all sections; handleKey wraps pageIndex within it.
     */
    private int pageCount;
    private int lineHeight;
    private int areaHeight;
    private int linesPerPage;
    /**
     * Runs from 0 to pageCount - 1 across all sections together.
     */
    private int pageIndex;
    String introText[];
    private String basicsText[];
    private String battleText[];
    private String equipText[];
    private String statsText[];
    private String statusText[];
    /**
     * Pixel shift of the text, equal to -scrollIndex * lineHeight while the page stays the same.
     */
    private int scrollOffset;
    private ItemSelector titleBar;
    private ScrollPanel scrollBar;
    private int scrollIndex;
    /**
     * Scroll limit read by handleKey and rewritten by loadSection and paint.
     */
    private int maxScroll;
    /**
     * Wrapped rows per section; paint derives maxScroll from the current section's entry.
     */
    private int rowCounts[];
    /**
     * Loaded the first time the last page is painted.
     */
    private Image buffIcon;
}
