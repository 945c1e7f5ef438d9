package zenlanor.huizhong.services;

interface INotificationService {
    void openNotification(String packagename);
    void closeNotification();
}
