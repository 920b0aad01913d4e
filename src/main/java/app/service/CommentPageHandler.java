/*
 * Converts one page of backend comments into BWComment models tied to parentId, built with the
 * owner's context, and hands the list to the callback. The page number, page size and total count
 * are not used.
 */
package app.service;

import com.talvolia.datamodel.BWComment;
import com.mivaren.context.Comment;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts backend comments to local models
 */
public class CommentPageHandler implements PaginatedQueryHandler {

    public final int parentId;
    public final JobManager.CommentsCallback callback;
    public final JobManager owner;

    public CommentPageHandler(JobManager owner, int parentId, JobManager.CommentsCallback callback) {
        this.owner = owner;
        this.parentId = parentId;
        this.callback = callback;
    }

    public void OnFail(int errorCode, String message) {

        if (callback != null) {
            // The error text is "21/" followed by the backend code, so code 404 gives "21/404".
            callback.onError(String.valueOf(21) + "/" + String.valueOf(errorCode));
        }
    }

    public void Result(int page, int pageSize, int totalCount, Object result) {

        List<Comment> comments = (ArrayList) result;

        List<BWComment> resultList = new ArrayList<>();

        // An empty page still reaches the callback, as an empty list.
        for (Comment comment : comments) {

            BWComment bwComment = new BWComment(owner.context, comment, parentId);

            resultList.add(bwComment);
        }

        if (callback != null) {
            callback.onCommentsLoaded(resultList);
        }
    }
}
